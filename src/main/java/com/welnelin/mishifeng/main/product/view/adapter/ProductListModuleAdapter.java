/*
 * Turns a JSON array of page modules into RecyclerView rows, one row per array index. loadModules
 * reads each module's "position" string and maps the four known strings to integer codes. It
 * parses each module with Gson into BaseModel<ImageLink> and stores a ModelType in a SparseArray
 * keyed by index; failed, empty or unrecognised modules become the shared UNKNOWN entry.
 * getItemViewType returns the stored code, onCreateViewHolder picks a holder class for it, and
 * onBindViewHolder casts the data back and hands it, with the index, to that holder. templateId is
 * read at bind time, so setTemplateId must precede the binds it should reach.
 */
package com.welnelin.mishifeng.main.product.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.model.ImageLink;
import com.welnelin.mishifeng.main.product.model.BaseModel;
import com.welnelin.mishifeng.main.product.view.holder.ImageCarouselHolder;
import com.welnelin.mishifeng.main.product.view.holder.ImageListDoubleHolder;
import com.welnelin.mishifeng.main.product.view.holder.ImageListMenuHolder;
import com.welnelin.mishifeng.main.product.view.holder.ImageListVerticalHolder;
import com.welnelin.mishifeng.main.product.view.holder.UnknownModelHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Passed to the vertical, double and carousel holders on every bind; the menu holder receives
   * only index and data.
   */
  private String templateId;

  /**
   * 模版区块的类型
   */
  public static class ModelType<T> implements Serializable {
    public static final int TYPE_UNKNOWN = 0;
    // 图文模版
    public static final String TYPE_IMAGE_VERTICAL = "activity_top_banner_single";
    public static final int TYPE_IMAGE_VERTICAL_CODE = 1;
    // 图文双链模版
    public static final String TYPE_MINI_BANNER = "activity_top_banner_mini";
    public static final int TYPE_MINI_BANNER_CODE = 2;
    // 图文循环广告轮播图
    public static final String TYPE_IMAGE_BANNER = "activity_top_banner_scroll";
    public static final int TYPE_IMAGE_BANNER_CODE = 3;
    // 宫格导航
    public static final String TYPE_IMAGE_MENU = "activity_top_menu";
    /**
     * This code differs from TYPE_UNKNOWN, so onCreateViewHolder takes the menu case only for
     * menu modules.
     */
    public static final int TYPE_IMAGE_MENU_CODE = 4;

    /**
     * One shared instance with code 0 and null data stands for every unusable module, so each
     * index still has a view type.
     */
    public static final ModelType UNKNOWN = new ModelType<>(TYPE_UNKNOWN, "", null);

    /**
     * The integer view type handed to RecyclerView; the string constants above are only matched
     * against JSON.
     */
    public final int type;
    public final String templateId;
    public final T data;

    public ModelType(int type, T data) {
      this(type, "", data);
    }

    public ModelType(int type, String templateId, T data) {
      this.type = type;
      this.templateId = templateId;
      this.data = data;
    }
  }

  /**
   * Keys are module indexes. loadModules puts an entry at every index, so keys run 0 to size-1 and
   * RecyclerView positions map straight onto them.
   */
  private SparseArray<ModelType<?>> modelTypes = new SparseArray<>();

  public ProductListModuleAdapter(Context context, RecyclerView recyclerView) {
  }

  public void setTemplateId(String templateId) {
    this.templateId = templateId;
  }

  @Override
  public int getItemCount() {
    return modelTypes.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The UNKNOWN default applies only if a position has no entry; its code 0 falls to the default
    // branch of onCreateViewHolder.
    return modelTypes.get(position, ModelType.UNKNOWN).type;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The holder class decides the cast, and the stored data fits because onCreateViewHolder chose
    // that holder from the same code. UnknownModelHolder matches no branch and is left unbound.
    if (holder instanceof ImageListVerticalHolder) {
      ImageListVerticalHolder verticalHolder = (ImageListVerticalHolder) holder;
      verticalHolder.setModuleNameClass1(templateId);
      ModelType<BaseModel<ImageLink>> modelType = (ModelType<BaseModel<ImageLink>>) modelTypes.get(position);
      BaseModel model = modelType.data;
      verticalHolder.setModuleIndex(position);
      verticalHolder.bind(model);
    } else if (holder instanceof ImageListDoubleHolder) {
      ImageListDoubleHolder linkHolder = (ImageListDoubleHolder) holder;
      ModelType<BaseModel<ImageLink>> modelType = (ModelType<BaseModel<ImageLink>>) modelTypes.get(position);
      BaseModel<ImageLink> model = modelType.data;
      linkHolder.setModuleName(templateId);
      linkHolder.setModuleIndex(position);
      linkHolder.setData(model);
    } else if (holder instanceof ImageCarouselHolder) {
      ImageCarouselHolder carouselHolder = (ImageCarouselHolder) holder;
      ModelType<BaseModel<ImageLink>> modelType = (ModelType<BaseModel<ImageLink>>) modelTypes.get(position);
      BaseModel<ImageLink> model = modelType.data;
      carouselHolder.setModuleName(templateId);
      carouselHolder.setModuleIndex(position);
      carouselHolder.setData(model);
    } else if (holder instanceof ImageListMenuHolder) {
      ImageListMenuHolder menuHolder = (ImageListMenuHolder) holder;
      ModelType<BaseModel<ImageLink>> modelType = (ModelType<BaseModel<ImageLink>>) modelTypes.get(position);
      BaseModel model = modelType.data;
      menuHolder.setModuleIndex(position);
      menuHolder.setData(model);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case ModelType.TYPE_IMAGE_MENU_CODE:
        // Each holder gets a fresh LinearLayout or View built in code rather than an inflated
        // layout.
        return new ImageListMenuHolder(new LinearLayout(parent.getContext()));
      case ModelType.TYPE_IMAGE_VERTICAL_CODE:
        return new ImageListVerticalHolder(new LinearLayout(parent.getContext()));
      case ModelType.TYPE_MINI_BANNER_CODE:
        return new ImageListDoubleHolder(new LinearLayout(parent.getContext()));
      case ModelType.TYPE_IMAGE_BANNER_CODE:
        return new ImageCarouselHolder(new LinearLayout(parent.getContext()));
      default:
        return new UnknownModelHolder(new View(parent.getContext()));
    }
  }

  public void loadModules(JSONArray modules) {
    Gson gson = new Gson();
    int length = modules.length();
    // Clearing first drops entries left from a longer previous array, keeping getItemCount equal
    // to the new length.
    modelTypes.clear();
    for (int i = 0; i < length; ++i) {
      boolean empty = false;
      try {
        // A non-object element gives null here, and the optString call on it throws, which the
        // catch turns into UNKNOWN.
        JSONObject moduleJson = modules.optJSONObject(i);
        String type = moduleJson.optString("position", "");
        switch (type) {
          case ModelType.TYPE_IMAGE_MENU:
            // The anonymous TypeToken carries BaseModel<ImageLink>, so Gson builds ImageLink items
            // instead of generic maps.
            BaseModel<ImageLink> menuModel = gson.fromJson(moduleJson.toString(), new TypeToken<BaseModel<ImageLink>>() {
            }.getType());
            // A null model or an empty list stores nothing here; the empty check after the switch
            // then fills this index with UNKNOWN.
            empty = isEmptyModel(menuModel);
            if (!empty)
              modelTypes.put(i, new ModelType<>(ModelType.TYPE_IMAGE_MENU_CODE, menuModel));
            break;
          case ModelType.TYPE_IMAGE_VERTICAL:
            BaseModel<ImageLink> imageVerticalModel = gson.fromJson(moduleJson.toString(), new TypeToken<BaseModel<ImageLink>>() {
            }.getType());
            empty = isEmptyModel(imageVerticalModel);
            if (!empty)
              modelTypes.put(i, new ModelType<>(ModelType.TYPE_IMAGE_VERTICAL_CODE, imageVerticalModel));

            break;
          case ModelType.TYPE_MINI_BANNER:
            BaseModel<ImageLink> imageLinkModel = gson.fromJson(moduleJson.toString(), new TypeToken<BaseModel<ImageLink>>() {
            }.getType());
            empty = isEmptyModel(imageLinkModel);
            if (!empty)
              modelTypes.put(i, new ModelType<>(ModelType.TYPE_MINI_BANNER_CODE, imageLinkModel));
            break;
          case ModelType.TYPE_IMAGE_BANNER:
            BaseModel<ImageLink> carouselModel = gson.fromJson(moduleJson.toString(), new TypeToken<BaseModel<ImageLink>>() {
            }.getType());
            empty = isEmptyModel(carouselModel);
            if (!empty)
              modelTypes.put(i, new ModelType<>(ModelType.TYPE_IMAGE_BANNER_CODE, carouselModel));
            break;
          default:
            modelTypes.put(i, ModelType.UNKNOWN);
            break;
        }
      } catch (Throwable th) {
        th.printStackTrace();
        modelTypes.put(i, ModelType.UNKNOWN);
      }
      if (empty) {
        modelTypes.put(i, ModelType.UNKNOWN);
      }
    }
    // Any row may have changed type or data, so every row is refreshed.
    notifyDataSetChanged();
  }

  private boolean isEmptyModel(BaseModel model) {
    // A module with "list": [] counts as empty, and so does one with no list key at all.
    return model == null || model.getList() == null || model.getList().isEmpty();
  }

}
