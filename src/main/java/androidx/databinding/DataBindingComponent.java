package androidx.databinding;

/**
 * The app's binding component, which the data binding compiler writes into every app: it would
 * hand out the binding adapters that are instance methods; the app's layouts use none, so it has
 * no members. The binding classes and mappers of the app and of the data binding libraries take
 * it as a parameter.
 */
public interface DataBindingComponent {
}
