/*
 * A Toolbar with a centred single-line title view and a menu built from a list of MenuEntity
 * records. Every menu change (setMenuItem, addMenuEntity, updateMenu, removeMenuEntity) goes
 * through setMenuEntities. That method clears the menu and both entity indexes, then re-adds each
 * entity as an item. Each icon comes from a drawable, a resource, a downloaded bitmap or a text
 * drawable. Lookups by id read entitiesById, which each rebuild keeps in step with menuEntities.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.welnelin.android.arch.platform.BaseApplication;
import com.welnelin.mishifeng.common.util.BitmapUtils;
import com.welnelin.vendor.RpcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 封装自定义Toolbar，可以方便的调整内置标题，菜单的属性都用SimpleToolbar管理.
 */

public class SimpleToolbar extends Toolbar {

  /**
   * Index from menu item id to entity, filled during each rebuild so getMenuEntity matches the ids
   * given to the menu.
   */
  private SparseArray<MenuEntity> entitiesById = new SparseArray<>();
  private ArrayList<MenuEntity> menuEntities = new ArrayList<>();

  public static class MenuEntity {
    private static AtomicInteger idCounter = new AtomicInteger(1000);
    /**
     * Ids count down from 1000 across all entities: the first entity created gets 1000, the next
     * 999, and so on, unless a caller overwrites id.
     */
    public int id = idCounter.getAndDecrement();
    public String title;
    public String iconUrl;
    public int iconRes;
    public Drawable icon;
    public HashMap<String, Object> extras;
    public String tag;
    /**
     * The colour of the entity's text, "#RRGGBB" or "#AARRGGBB", for a text drawn as its icon.
     */
    public String color;
  }

  private TextView innerTitleView;
  private ArrayList<View> menuViews;

  public SimpleToolbar(Context context) {
    super(context);
    initInnerTitle(context);
  }

  public SimpleToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initInnerTitle(context);
  }

  public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initInnerTitle(context);
  }

  private void initInnerTitle(Context context) {
    // Zero insets let the title and menu views reach the toolbar's edges.
    setContentInsetsAbsolute(0, 0);
    innerTitleView = new TextView(context);
    innerTitleView.setEllipsize(TextUtils.TruncateAt.END);
    innerTitleView.setSingleLine();
    innerTitleView.setLines(1);
    innerTitleView.setTextSize(17);
    innerTitleView.setTextColor(Color.BLACK);
    ActionBar.LayoutParams layoutParams = new LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    addView(innerTitleView, layoutParams);
  }

  private void updateNavigationIcon(@DrawableRes int id) {
    ViewGroup.LayoutParams lp = getLayoutParams();
    // If the layout height is MATCH_PARENT or WRAP_CONTENT it is negative, so the height check
    // below always passes.
    float originHeight = lp.height;
    setNavigationIcon(AppCompatResources.getDrawable(getContext(), id));
    // Center image buttons vertically once the toolbar is at least its laid-out height.
    for (int i = 0; i < this.getChildCount(); i++) {
      View view = getChildAt(i);
      if (view instanceof ImageButton && getHeight() >= originHeight) {
        Toolbar.LayoutParams tlp = (LayoutParams) view.getLayoutParams();
        tlp.gravity = Gravity.CENTER_VERTICAL;
      }
    }
  }

  public void setMenuItem(int id, String title, @DrawableRes int icon) {
    ArrayList<MenuEntity> entities = new ArrayList<>();
    MenuEntity entity = new MenuEntity();
    entity.title = title;
    if (icon != 0) {
      entity.iconRes = icon;
    }
    // The caller's id replaces the counter-assigned one, so menu clicks report the id the caller
    // chose.
    entity.id = id;
    entities.add(entity);
    setMenuEntities(entities);
  }

  /**
   * Despite the name, the toolbar ends up with only this one entity, because setMenuEntities
   * replaces the whole menu.
   */
  public void addMenuEntity(MenuEntity entity) {
    List<MenuEntity> list = new ArrayList<>(1);
    list.add(entity);
    setMenuEntities(list);
  }

  public void setMenuEntities(List<MenuEntity> entities) {
    // Reset before the early returns, so getMenuViews returns an empty list after a rebuild with
    // one entity or none.
    menuViews = new ArrayList<>();
    Menu menu = getMenu();
    if (menu == null) return;

    menu.clear();
    entitiesById.clear();
    menuEntities.clear();
    // A null or empty list leaves the menu and both indexes empty.
    if (entities == null || entities.isEmpty()) return;

    menuEntities.addAll(entities);
    for (MenuEntity e : entities) {
      entitiesById.put(e.id, e);
      final MenuItem item = menu.add(Menu.NONE, e.id, Menu.NONE, e.title);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

      // The order here picks one icon source: a ready drawable first, then a resource id, then a
      // URL.
      if (e.icon != null) {
        if (e.icon instanceof RedPointDrawable) {
          // Clicks on this item are delegated to the listener stored in extras under the key
          // "MenuItem.OnMenuItemClickListener", which must be present.
          item.setOnMenuItemClickListener(menuItem -> ((MenuItem.OnMenuItemClickListener) e.extras.get("MenuItem.OnMenuItemClickListener")).onMenuItemClick(menuItem));
        }
        item.setIcon((e.icon));
      } else if (e.iconRes != 0) {
        item.setIcon(e.iconRes);
      } else if (!TextUtils.isEmpty(e.iconUrl)) {
        if (e.iconUrl.startsWith("http")) {
          RpcEngine.loadBitmapAsync(e.iconUrl, 50, new RpcEngine.OnBitmapDownloadedListener() {
            @Override
            public void onDownloaded(int reqid, Bitmap bitmap) {
              if (bitmap != null) {
                // The result is cached in the entity, so a later rebuild takes the drawable branch
                // instead of downloading again; a failed download falls back to the title drawn as
                // text.
                e.icon = (new BitmapDrawable(getResources(), bitmap));
              } else {
                e.icon = (new TextDrawable(getContext(), e.title));
              }
              item.setIcon(e.icon);
            }

            @Override
            public void onStart() {

            }
          });
        } else {
          // A value that does not start with "http" is not loaded; the title is drawn as the icon
          // instead.
          e.icon = (new TextDrawable(getContext(), e.title));
          item.setIcon(e.icon);
        }
      }
    }

    // The menu item views are collected from the ActionMenuView child only when there are two or
    // more entities.
    if (entities.size() > 1) {
      int dpSize = 40;
      BitmapUtils.createIcon(BaseApplication.getInstance(), dpSize);
      final int height = getLayoutParams() != null ? getLayoutParams().height : 0;
      for(int index = 0; index < this.getChildCount(); index++) {
        View childView = this.getChildAt(index);
        if (childView instanceof ActionMenuView) {
          final ActionMenuView actionMenuView = (ActionMenuView) childView;
          for(int jIndex = 0; jIndex < actionMenuView.getChildCount(); jIndex++) {
            View menuView = actionMenuView.getChildAt(jIndex);
            menuViews.add(menuView);
          }
        }
      }
    }
  }

  /**
   * Shows an entity's changed title or icon: the menu is built again from its entities.
   */
  public void updateMenu(MenuEntity entity) {
    // The copy is needed because setMenuEntities clears menuEntities before adding from its
    // argument; passing the field itself would leave the menu empty.
    setMenuEntities(new ArrayList<>(menuEntities));
  }

  public MenuEntity getMenuEntity(int id) {
    return entitiesById.get(id);
  }

  public void removeMenuEntity(int id) {
    ArrayList<MenuEntity> entities = new ArrayList<>();
    // Every entity with a matching id is left out, and the rest keep their order in the rebuilt
    // menu.
    for (MenuEntity entity : menuEntities) {
      if (entity.id != id) {
        entities.add(entity);
      }
    }
    setMenuEntities(entities);
  }

  public TextView getInnerTitleView() {
    return innerTitleView;
  }

  public ArrayList<View> getMenuViews() {
    return menuViews;
  }

  public void setInnerText(@StringRes int id) {
    innerTitleView.setText(id);
  }

  public void setInnerText(CharSequence text) {
    // A null text is ignored and leaves the current title.
    if (text != null) {
      innerTitleView.setText(text);
    }
  }

  public void setInnerTextColor(int color) {
    innerTitleView.setTextColor(color);
  }

  public void setInnerTextSize(float textSize) {
    innerTitleView.setTextSize(textSize);
  }

  public void setNavigationIconVertical(final int id) {
    // Posting defers the update until after layout, so getHeight in updateNavigationIcon reports
    // the measured size.
    post(() -> updateNavigationIcon(id));
  }
}
