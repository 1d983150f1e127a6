package androidx.databinding;

/**
 * The app's binding component: data binding's compiler generates it with a getter per
 * instance binding adapter; the app's layouts use static adapters only, so it has none.
 */
public interface DataBindingComponent {
}
