/*
 * Shows a horizontal strip of picked photos and videos that the user can add to, reorder by
 * dragging, drag onto a delete area, view, edit and upload. Every entry lives in photoItems, which
 * the adapter renders directly. A trailing entry of type -1 acts as the add button, and
 * getPhotoList leaves it out of the lists it returns. Items arrive through setPhotoList,
 * mergePhotoList, addPhoto or handleActivityResult. startUpload then sends each item in state 0 or
 * 3 through uploadItem, whose callback sets the item to state 2 or 3 and reports to the
 * OnFileUploadListener. The host must set the delete-area button and the z-index view before any
 * drag.
 */
package com.welnelin.mishifeng.publish.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.util.AlbumUtils;
import com.welnelin.mishifeng.common.util.HttpUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.view.ViewOrEditPhotoActivity;
import com.welnelin.mishifeng.common.widget.GridDividerItemDecoration;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.gallery.GalleryImage;
import com.welnelin.mishifeng.publish.R;
import com.welnelin.mishifeng.publish.util.ExifUtils;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class PhotoUploadLayout extends FrameLayout {
	private PhotoAdapter adapter;
	/**
	 * Cap on the number of entries in photoItems, placeholder included, read from the maxLength
	 * attribute in initView; when the list is full, the add button is not shown.
	 */
	private int maxLength = 9;
	private ArrayList<PhotoItem> photoItems = new ArrayList<>();
	/**
	 * Gives each added item an id, starting at 1; removePhoto matches items by this id.
	 */
	private AtomicInteger idCounter = new AtomicInteger(0);
	/**
	 * Number of uploads still running; startUpload refuses to start while it is above zero, and
	 * each upload callback decrements it.
	 */
	private AtomicInteger uploadingCount = new AtomicInteger(0);
	private int minItemSize = 0;
	private int addBtnIcon;
	private int deleteBtnIcon;
	private OnFileUploadListener uploadListener;
	private View zIndexView;
	private TextView deleteAreaButton;
	private AlbumUtils albumUtils;
	private Uri cameraUri;
	/**
	 * Starts at 1, so the first successful upload reports progress 1, the next 2, and so on.
	 */
	private AtomicInteger uploadedCounter = new AtomicInteger(1);
	private TextView titleView;
	private Context context;

	public PhotoUploadLayout(Context context) {
		super(context);
		initView(context, null);
	}

	public PhotoUploadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PhotoUploadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PhotoUploadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context, attrs);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMaxItemSize(int size) {
	}

	public void setMinItemSize(int minItemSize) {
		this.minItemSize = minItemSize;
	}

	public void setOnFileUploadListener(OnFileUploadListener listener) {
		this.uploadListener = listener;
	}

	/**
	 * Clears the whole list, placeholder included, and leaves the single item as the only entry;
	 * the add button is not put back here.
	 */
	public void setPhotoItem(PhotoItem item) {
		photoItems.clear();
		item.id = idCounter.incrementAndGet();
		photoItems.add(0, item);
		if (uploadListener != null) {
			uploadListener.onPhotoAdded(item);
			uploadListener.onPhotoListChanged(getPhotoList());
		}
		adapter.notifyDataSetChanged();
	}

	public void refreshItem(PhotoItem item) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从外部设置图片
	 *
	 * @param list
	 */
	public void setPhotoList(ArrayList<PhotoItem> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		replacePhotoList(list);
	}

    /**
     * 合并图片
     *
     * @param list
     */
    public void mergePhotoList(ArrayList<PhotoItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Drops the last current entry, which is the placeholder when one is present, before the
        // current items are put in front of the incoming ones; the caller's list is modified.
        photoItems.remove(photoItems.size() - 1);
        list.addAll(0, photoItems);
        replacePhotoList(list);
    }

	/**
	 * Rebuilds photoItems from the list, assigns fresh ids and fires onPhotoAdded for each item,
	 * then sorts by PhotoItem's natural order and appends the add button if there is room; an
	 * empty or null list leaves everything unchanged.
	 */
	public void replacePhotoList(List<PhotoItem> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		photoItems.clear();
		for (PhotoItem item : list) {
			item.id = idCounter.incrementAndGet();
			photoItems.add(Math.max(0, photoItems.size() - 1), item);

			// Keeps the list at most maxLength long by dropping whatever is in the last slot.
			if (photoItems.size() > maxLength) {
				photoItems.remove(photoItems.size() - 1);
			}
			if (uploadListener != null) {
				uploadListener.onPhotoAdded(item);
				uploadListener.onPhotoListChanged(getPhotoList());
			}
		}
		Collections.sort(photoItems);
		ensureAddButton();
		adapter.notifyItemInserted(photoItems.size());
		adapter.notifyDataSetChanged();
	}

	public void addPhoto(final PhotoItem item) {
		if (item == null || item.getPath() == null) {
			return;
		}
		// Matches by file path, so the same file picked twice is refused with a toast and nothing
		// changes.
		for (PhotoItem photoItem : photoItems) {
			if (item.getPath().equals(photoItem.getPath())) {
				ToastUtils.showToast("此照片已经添加到列表");
				return;
			}
		}
		// Makes sure the placeholder is last, so the insert below lands just before it; with 8
		// photos, placeholder and maxLength 9, the new photo goes to index 8 and the placeholder
		// is dropped by the trim, leaving 9 photos.
		ensureAddButton();
		item.id = idCounter.incrementAndGet();
		photoItems.add(Math.max(0, photoItems.size() - 1), item);
		if (photoItems.size() > maxLength) {
			photoItems.remove(photoItems.size() - 1);
		}
		if (uploadListener != null) {
			uploadListener.onPhotoAdded(item);
			uploadListener.onPhotoListChanged(getPhotoList());
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取图片信息
	 *
	 * @return
	 */
	public ArrayList<PhotoItem> getPhotoList() {
		// Returns a new list, so callers can change it without touching photoItems.
		ArrayList<PhotoItem> items = new ArrayList<>(photoItems);
		ArrayList<PhotoItem> itemList = new ArrayList<>();
		// 最后一位添加图片
        for (PhotoItem item : items) {
            if (item.type == -1) {
                continue;
            }
            itemList.add(item);
        }
		return itemList;
	}

	@SuppressLint("SetTextI18n")
	public void removePhoto(final int photoId) {
		ArrayList<PhotoItem> items = new ArrayList<>();
		// Stays 0 when no id matches; it is also the index passed to the image browser below,
		// which assumes the browser shows the same items in the same order.
		int position = 0;
		for (PhotoItem item : photoItems) {
			if (item.id == photoId) {
				position = photoItems.indexOf(item);
				continue;
			}
			items.add(item);
		}
		photoItems.clear();
		photoItems.addAll(items);
		if (!photoItems.isEmpty() && photoItems.get(photoItems.size() - 1).type != -1) {
			ensureAddButton();
		} else {
			ensureAddButton();
		}
		if (uploadListener != null) {
			uploadListener.onPhotoListChanged(getPhotoList());
			uploadListener.onPhotoRemoved(null);
		}
		// Keeps an open image browser in step: with several images left it drops the removed one
		// and refreshes the "n/total" title; with only one it removes it and closes the browser.
		// titleView is the one set when the viewer was opened from the option dialog.
		if(MNImageBrowser.getImageList().size()>1){
			MNImageBrowser.removeImage(position);
			// getCurrentPosition() + 1 is added as ints before string concatenation starts, so a
			// value of 2 displays as 3.
			titleView.setText(MNImageBrowser.getCurrentPosition()+1+"/"+MNImageBrowser.getImageList().size());
		}else if(MNImageBrowser.getImageList().size()==1){
			MNImageBrowser.removeImage(position);
			MNImageBrowser.finishImageBrowser();
		}

		adapter.notifyDataSetChanged();
	}
	/**
	 * Appends a type -1 placeholder only if none exists and the list is below maxLength, so
	 * calling it repeatedly never yields two add buttons.
	 */
	private void ensureAddButton() {
		for (PhotoItem item : photoItems) {
			if (item.type == -1) {
				return;
			}
		}
		if (photoItems.size() < maxLength) {
			photoItems.add(Math.max(0, photoItems.size()), new PhotoItem(-1));
		}
	}


	private void initView(Context context, AttributeSet attrs) {
	    this.context = context;
		if (attrs != null) {
			// Reads the styled attributes; the icon resource ids fall back to the built-in
			// drawables below when an attribute is missing or 0.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoUploadLayout);
			if (typedArray != null) {
				typedArray.getInteger(R.styleable.PhotoUploadLayout_column, 9);
				maxLength = typedArray.getInteger(R.styleable.PhotoUploadLayout_maxLength, 9);
				addBtnIcon = typedArray.getResourceId(R.styleable.PhotoUploadLayout_addBtnIcon, 0);
				deleteBtnIcon = typedArray.getResourceId(R.styleable.PhotoUploadLayout_deleteBtnIcon, 0);
				typedArray.recycle();
			}
		}
		if (addBtnIcon == 0) {
			addBtnIcon = R.drawable.ic_publish_upload;
		}
		if (deleteBtnIcon == 0) {
			deleteBtnIcon = R.drawable.ic_publish_upload_delete;
		}

		// Builds the horizontal list in code and makes it the only child of this layout.
		RecyclerView rv = new RecyclerView(context);
		rv.setAnimationCacheEnabled(false);
		rv.setFocusable(false);
		rv.setHasFixedSize(true);
		rv.setFocusableInTouchMode(false);
		rv.setClipToPadding(false);
		rv.addItemDecoration(new GridDividerItemDecoration(DipUtil.dipToPx(context, 5.0F), 0));
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv.setLayoutManager(layoutManager);
		adapter = new PhotoAdapter(context);
		// Starts with just the add button, so an empty layout still offers a way to pick photos.
		photoItems.clear();
		ensureAddButton();
		// Dragging goes through ItemTouchHelperCallback to the adapter, which handles both
		// reordering (onItemMoved) and drag-to-delete (onItemDrawOver).
		ItemTouchHelperCallback callback = new ItemTouchHelperCallback();
		callback.setListener(adapter);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(rv);
		rv.setAdapter(adapter);
		addView(rv);
	}


	/**
	 * Hidden at once; the adapter shows it only while a photo is being dragged and dereferences it
	 * during every drag, so it must be set first.
	 */
	public void setDeleteAreaButton(TextView deleteAreaButton) {
		deleteAreaButton.setVisibility(GONE);
		this.deleteAreaButton = deleteAreaButton;
	}

	/**
	 * Handles only request codes 1, 18, 19 and 20, and only with RESULT_OK. Codes 18 (the camera)
	 * and 20 read the file from cameraUri rather than from the result intent.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1 &&
				requestCode != 18 &&
				requestCode != 19 &&
				requestCode != 20) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1:
				if (data != null) {
					addPhotoFromUri(data.getData());
				}
				break;
			case 20:
				addPhotoFromUri(cameraUri);
				break;
			case 19:
				if (data != null) {
					addPhotoFromUri(data.getData());
				}
				break;
			case 18:
				if (albumUtils == null) {
					albumUtils = new AlbumUtils();
				}
				// The camera wrote the photo to the Uri that openCamera gave it.
				cameraUri = albumUtils.getPhotoUri();
				addPhotoFromUri(cameraUri);
				break;
			default:

		}
	}

	public void openPublishEntrance() {
		albumUtils = new AlbumUtils();
		Bundle bd = new Bundle();
		// Counts how many more items the picker may add; the list still holds the placeholder,
		// hence the +1. With 3 photos plus the placeholder, size is 4 and the limit is 9 - 4 + 1 =
		// 6.
		bd.putInt("key_append_photo_max_count", 9 - photoItems.size() + 1);
		// True when at least one photo is already present (the list is not just the placeholder);
		// any video below turns it back to false.
		boolean isOnlyImage = (photoItems.size() - 1) != 0;
		for (PhotoItem item : photoItems) {
			if ("video".equals(item.getMimeType())) {
				isOnlyImage = false;
				break;
			}
		}
		bd.putBoolean("key_is_only_image", isOnlyImage);
        bd.putBoolean("isAppend", true);
		JumpService.navigateLoginRequired("/publish/entrance", bd, true);

		((Activity) getContext()).overridePendingTransition(R.anim.main_activity_push_up_open, R.anim.main_activity_exit_hold);
	}

	public void uploadItem(PhotoItem item, boolean waitIdle, final int position, final int size) {
		// Marks the item as uploading (state 1) and redraws before the request starts.
		refreshItem(item.updateState(1));

		if (item == null || TextUtils.isEmpty(item.path)) {
			uploadingCount.decrementAndGet();
			refreshItem(item.updateState(3));
			if (uploadListener != null) {
				uploadListener.onUploadFailed(item);
			}
			return;
		}

		BitmapFactory.decodeFile(item.path);
		final String path = item.path;
		// The callback runs once per file: it decrements the running count, then sets state 3 and
		// reports failure, or copies the server's key, hash, size and name onto the item and sets
		// state 2.
		HttpUtils.uploadFile(item.name, new File(path), 2, (status, message, url, params) -> {
			uploadingCount.decrementAndGet();
			Timber.e(message);
			if (!status) {
				if (uploadListener != null) {
					uploadListener.onUploadFailed(item);
				}
				refreshItem(item.updateState(3));
				return;
			}
			try {
				item.url = params.optString("key");
				item.hash = params.optString("hash");
				// Keeps the locally known width and height when the server returns no dimensions.
				item.width = params.optInt("w", item.width);
				item.height = params.optInt("h", item.height);
				item.size = params.optInt("size");
				item.name = params.optString("name");
                refreshItem(item.updateState(2));
				if (uploadListener != null) {
					uploadListener.onUploadProgress(uploadedCounter.getAndIncrement(), size);
				}
				// Only uploads started by startUpload (waitIdle true) can report completion, and
				// only after every non-placeholder item is in state 2 with a url.
				if (waitIdle && !hasPendingUpload() && uploadListener != null) {
					uploadListener.onUploadFinished(getPhotoList());
                }
			} catch (Throwable ex) {
				if (uploadListener != null) {
					uploadListener.onUploadFailed(item);
				}
				refreshItem(item.updateState(3));
			}
		});

	}

	/**
	 * Works on a copy of photoItems; it reports pending while any non-placeholder item is not in
	 * state 2 or still has no url, so an empty list counts as done.
	 */
	private boolean hasPendingUpload() {
		boolean pending = false;
		ArrayList<PhotoItem> items = new ArrayList<>(photoItems);
		for (PhotoItem item : items) {
            if (item.type == -1) {
                continue;
            }
			if (item.state != 2 || TextUtils.isEmpty(item.url)) {
				pending = true;
			}
		}

		return pending;
	}

	public boolean startUpload() {
		if (uploadingCount.get() > 0) {
			Timber.i("uploader busy");
			return false;
		}
		// Takes the busy slot before scanning, so a second call during this method returns false.
		uploadingCount.set(1);
		Timber.i("uploading");
		ArrayList<PhotoItem> toUploadItems = new ArrayList<>();
		// Picks items that have never been sent (state 0) or failed (state 3); items in state 1 or
		// 2 are skipped.
		for (PhotoItem item : getPhotoList()) {
			if (item.state != 0
					&& item.state != 3) {
				continue;
			}
			toUploadItems.add(item);
		}
		if (uploadListener != null) {
			uploadListener.onUploadStart(toUploadItems.size());
		}
		// Set to the exact number of uploads, which the callbacks then count down to zero.
		uploadingCount.set(toUploadItems.size());
		if (!toUploadItems.isEmpty()) {
			for (int i = 0; i < toUploadItems.size(); i++) {
				PhotoItem item = toUploadItems.get(i);
				uploadItem(item, true, i, toUploadItems.size() + 1);
			}
		} else {
			// With nothing to send, completion is reported at once if every item is already
			// uploaded.
			if (uploadListener != null && !hasPendingUpload()) {
				uploadListener.onUploadFinished(getPhotoList());
			}
		}
		Timber.e("check status lock: %s, size: %s, hasUpload: %s",
				uploadingCount.get(), photoItems.size(), hasPendingUpload());
		return true;
	}


	/**
	 * Renders photoItems one to one, so an adapter position equals an index into that list, with
	 * the add button at the last position.
	 */
	class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder>
			implements ItemTouchHelperCallback.OnItemMovedListener {
		boolean isDragOverDelete;
		LayoutInflater inflater;

		PhotoAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			return photoItems.size();
		}

		@Override
		public boolean onItemMoved(int fromPosition, int toPosition) {
			// 不允许和最后一位交换位置。
			if (photoItems.get(fromPosition).type != -1 &&
					photoItems.get(toPosition).type != -1) {
				Collections.swap(photoItems, fromPosition, toPosition);
				notifyItemMoved(fromPosition, toPosition);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.bind(position, photoItems.get(position));
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(inflater.inflate(R.layout.publish_layout_photo_upload_item, parent, false));
		}

		@Override
		public void onItemDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			// -1 means the dragged holder's data was already refreshed; the item is no longer in
			// the list.
			if (viewHolder.getAdapterPosition() == -1) {
				return; // 处理数据刷新时正在被拖拽的control执行到draw
			}
			if (photoItems.get(viewHolder.getAdapterPosition()).type == -1) {
				return;
			}
            // A video without output parameters counts as already uploaded; it is not editable or
            // deletable, so the drag only shows a toast.
            if (photoItems.get(viewHolder.getAdapterPosition()).type != -1) {
                if ("video".equals(photoItems.get(viewHolder.getAdapterPosition()).getMimeType())) {
                    if (photoItems.get(viewHolder.getAdapterPosition()).getVideoOutPutCompleteParam() == null) {
                        ToastUtils.showToast("已上传的视频不允许编辑和删除哦");
                        return;
                    }
                }
            }
			if (isCurrentlyActive) {
				// On the first active frame, brings the delete button and this layout to the front
				// so the dragged view is drawn above other content.
				if (!isDragOverDelete) {
					deleteAreaButton.bringToFront();
					PhotoUploadLayout.this.bringToFront();
					invalidate();
                    isDragOverDelete = true;
				}
				if (!deleteAreaButton.isShown()) {
					deleteAreaButton.setVisibility(VISIBLE);
					deleteAreaButton.setText("拖动到此处删除");
				}
				// Estimates the bottom edge of the dragged item from its vertical offset, its
				// height, this layout's top and the button height, and compares it with the
				// button's on-screen top.
				if (isInDeleteArea(deleteAreaButton, (int) (dY + viewHolder.itemView.getHeight() + getTop() + deleteAreaButton.getHeight()))) {
					deleteAreaButton.setText("松手可以删除");
				} else {
					if (deleteAreaButton.getText().equals("松手可以删除")) {
						deleteAreaButton.setText("拖动到此处删除");
					}
				}
			} else {
				if (isDragOverDelete) {
                    // Restores the stacking order changed when the drag started; zIndexView must
                    // therefore be set before any drag ends.
                    zIndexView.bringToFront();
					isDragOverDelete = false;
				}
				if (deleteAreaButton.isShown()) {
					if (deleteAreaButton.getText().equals("松手可以删除") &&
							viewHolder.getAdapterPosition() < photoItems.size()) {
						PhotoItem photoItem = photoItems.remove(viewHolder.getAdapterPosition());
						ensureAddButton();
						notifyDataSetChanged();
						if (uploadListener != null) {
							uploadListener.onPhotoRemoved(photoItem);
							uploadListener.onPhotoListChanged(getPhotoList());
						}
					}
					deleteAreaButton.setVisibility(GONE);
					deleteAreaButton.setText("拖动到此处删除");
					notifyDataSetChanged();
				}
			}
		}

		/**
		 * True when the given y reaches the delete area's on-screen top and that top is above 300
		 * pixels; a null area is never hit.
		 */
		private boolean isInDeleteArea(View deleteArea, int top) {
			if (deleteArea == null) {
				return false;
			}
			int location[] = new int[2];
			deleteArea.getLocationOnScreen(location);
			int deleteAreaY = location[1];

			return top >= deleteAreaY && deleteAreaY > 300;
		}

		class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			SimpleImageView pictureView;
			ProgressBar progressBar;
			View errorView;
			View coverView;
			PhotoItem item;

			ViewHolder(View itemView) {
				super(itemView);
				pictureView = (SimpleImageView) itemView.findViewById(R.id.iv_picture);

				progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
				errorView = itemView.findViewById(R.id.tv_error);
				coverView = itemView.findViewById(R.id.tv_cover);
			}

			/**
			 * Stores the position on the item, so clicks can open the viewer or editor at the
			 * right index. Position 0 shows the cover badge, unless it is the placeholder.
			 */
			void bind(int position, PhotoItem photoItem) {
                photoItem.position = position;
				this.item = photoItem;
				if (getAdapterPosition() == 0 && photoItem.type != -1) {
					coverView.setVisibility(VISIBLE);
				} else {
					coverView.setVisibility(GONE);
				}

				if (photoItem.type == -1) {
					// 添加按钮
                    pictureView.setActualImageResource(addBtnIcon);
                    pictureView.setOnClickListener(this);
                    progressBar.setVisibility(GONE);
                    errorView.setVisibility(GONE);
                    errorView.setOnClickListener(null);
				} else {
					// 不同state只能展示一个view
					pictureView.setOnClickListener(this);
					progressBar.setVisibility(GONE);
					errorView.setVisibility(GONE);
					errorView.setOnClickListener(null);
					pictureView.setImageResource(0);

					String imgPath;
                    // Shows a video's cover image when one is set; otherwise it shows the item's
                    // own file, and if there is no path it lets ExifUtils load from the item.
                    if (photoItem.getVideoCoverItem() == null || TextUtils.isEmpty(photoItem.getVideoCoverItem().getPath())) {
                        imgPath = photoItem.getPath();
                    } else {
                        imgPath = photoItem.getVideoCoverItem().getPath();
                    }
                    if (!TextUtils.isEmpty(imgPath)) {
                        ExifUtils.loadImage(
                                pictureView,
                                new Uri.Builder().scheme("file").path(imgPath).build(),
                                pictureView.getLayoutParams().width,
                                pictureView.getLayoutParams().height);
                    } else {
                        ExifUtils.loadPhotoItem(photoItem, pictureView);
                    }

					// State 1 shows the progress bar and state 3 shows a tappable error view that
					// retries; states 0 and 2 show only the picture.
					switch (item.state) {
						case 1:
							progressBar.setVisibility(VISIBLE);
							break;
						case 3:
							errorView.setVisibility(VISIBLE);
							errorView.setOnClickListener(this);
							break;
						case 0:
                        case 2:
                            break;
                    }
                }
            }

			@SuppressLint("SetTextI18n")
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// Tapping the add button opens the picker. A type 0 photo opens a view/edit/cancel
				// dialog. A video opens the edit sheet unless it is already uploaded, and tapping
				// the error view retries the upload. Any exception is only logged.
				try {
					int id = view.getId();
					if (id == R.id.iv_picture) {
						if (this.item.type == -1) {
							openPublishEntrance();
                        } else {
                            if (item.type != 0) {
                                return;
                            }
                            if ("video".equals(item.getMimeType())) {
                                if (item.getVideoOutPutCompleteParam() == null) {
                                    ToastUtils.showToast("已上传的视频不允许编辑和删除哦");
                                    return;
                                }
                                EditVideoBottomDialogFragment addBottomDialogFragment =
                                        EditVideoBottomDialogFragment.newInstance(item);
                                addBottomDialogFragment.show(
                                        ((BaseActivity)getContext()).getSupportFragmentManager(),
                                        "Custom Bottom Sheet");
                                return;
                            }
                            if (!photoItems.isEmpty()) {
                                Bundle bd = new Bundle();
								bd.putInt("gallery_position", item.getPosition());
                                ArrayList<GalleryImage> galleryList = new ArrayList<>();
                                ArrayList<String> pathList = new ArrayList<String>();
                                // Builds the viewer lists without the placeholder, so the indices
                                // match the stored item positions as long as the placeholder stays
                                // last.
                                for (PhotoItem item : photoItems) {
                                    if (item.type == -1) {
                                        continue;
                                    }
                                    galleryList.add(new GalleryImage(item.getId(), item.getPath()));
									pathList.add(item.getPath());
                                }

								View photoOptionView = ViewUtils.inflateView(view.getContext(),
										R.layout.photo_option_bottom_layout);
								TextView viewBtn = (TextView) photoOptionView.findViewById(R.id.tv_view);
								TextView editBtn = (TextView) photoOptionView.findViewById(R.id.tv_edit);
								TextView cancelBtn = (TextView) photoOptionView.findViewById(R.id.tv_cancel);
								AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
										R.style.alert_dialog);
								builder.setView(photoOptionView);
								AlertDialog optionDialog = builder.create();
								optionDialog.show();
								viewBtn.setOnClickListener(view1 -> {
									bd.putSerializable("gallery_list", galleryList);

									View inflate = ViewUtils.inflateView(context, R.layout.common_layout_custom_cover_view);
									titleView = (TextView) inflate.findViewById(R.id.tv_title);
									ViewUtils.showImageBrowser(inflate, titleView, context, item.getPosition(),
											PhotoUploadLayout.this, pathList, true, null, photoItems, false);

									optionDialog.dismiss();
									SensorsDataAutoTrackHelper.trackViewOnClick(view1);
								});
								editBtn.setOnClickListener(v -> {
									ArrayList<PhotoItem> editPhotoList = new ArrayList<>();
									// Copies every entry except the placeholder.
									for 	(int len = 0; len < photoItems.size(); ++len) {
										if (photoItems.get(len).type == -1) {
											continue;
										}
										editPhotoList.add(photoItems.get(len));
									}
									new Intent().setClass(view.getContext(), ViewOrEditPhotoActivity.class);
									Bundle editBd = new Bundle();
									editBd.putSerializable("gallery_list", editPhotoList);
									editBd.putInt("position", item.getPosition());
                                    editBd.putBoolean("isEditInto", true);
									JumpService.navigate("/common/view-or-edit-gallery", editBd);

									optionDialog.dismiss();
									SensorsDataAutoTrackHelper.trackViewOnClick(v);
								});
								// 设置宽度为屏宽, 靠近屏幕底部。
								Window window = optionDialog.getWindow();
								if (window != null) {
									// Pins the dialog to the screen bottom and widens it to the
									// display width.
									window.getDecorView().setPadding(20, 0, 20, 30);
									window.setGravity(Gravity.BOTTOM);
								}
								Display display = ((Activity)view.getContext()).getWindowManager().getDefaultDisplay();
								WindowManager.LayoutParams lp = optionDialog.getWindow().getAttributes();
								lp.width = display.getWidth();
								optionDialog.getWindow().setAttributes(lp);
										cancelBtn.setOnClickListener(v -> {
											optionDialog.dismiss();
											SensorsDataAutoTrackHelper.trackViewOnClick(v);
										});
							}
						}

					} else if (id == R.id.tv_error) {
						// Retries this single item; waitIdle false means the retry never fires
						// onUploadFinished.
						uploadItem(item, false, 1, 1);
					}
				} catch (Exception ex) {
					Timber.d("go GalleryActivity is error %s", ex.getMessage());
				} finally {
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			}
		}
	}

	/**
	 * Callbacks from this layout, called only when a listener is set. The add, remove and
	 * list-changed events come from list edits; the upload events come from startUpload and the
	 * upload callbacks.
	 */
	public interface OnFileUploadListener {
		void onUploadStart(int itemsToUpload);

		void onUploadProgress(int uploaded, int total);

		void onPhotoAdded(PhotoItem item);

		void onPhotoRemoved(PhotoItem item);

		void onPhotoListChanged(ArrayList<PhotoItem> allItems);

		void onUploadFailed(PhotoItem item);

		void onUploadFinished(ArrayList<PhotoItem> items);
	}

    public void setzIndexView(View zIndexView) {
        this.zIndexView = zIndexView;
    }

    public void setmAlbumUtils(AlbumUtils albumUtils) {
        this.albumUtils = albumUtils;
    }

    /**
     * Attaches the cover only to the first video in the list and then redraws.
     */
    public void setVideoCover(PhotoItem photoItem) {
        for (PhotoItem item : photoItems) {
            if ("video".equals(item.getMimeType())) {
                item.setVideoCoverItem(photoItem);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns the first video entry, or null when there is none.
     */
    public PhotoItem getVideoItem() {
        for (PhotoItem item : photoItems) {
            if ("video".equals(item.getMimeType())) {
                return item;
            }
        }
        return null;
    }

    private void addPhotoFromUri(Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        Uri originalUri = imageUri;
        // Resolves the content Uri to a file path through the media store's DATA column; if the
        // query finds no row, nothing is added.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(originalUri, filePathColumn, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                File imgFile = new File(filePath);
                if (!imgFile.exists()) {
                    ToastUtils.showToast("文件读取失败");
                    return;
                }
                // minItemSize is in bytes; with 0, the default, any file size is accepted.
                if (minItemSize > 0 && imgFile.length() < minItemSize) {
                    ToastUtils.showToast("请选择更清楚的图片");
                    return;
                }

                BitmapFactory.Options o = new BitmapFactory.Options();
                // Decodes only the image header, so outWidth and outHeight are filled without
                // loading the pixels.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getPath(), o);

                addPhoto(new PhotoItem(filePath, o.outWidth, o.outHeight, imgFile.length()));
            }
        } catch (Throwable ex) {
            // Any failure while reading is only printed, and the photo is not added; the cursor is
            // still closed below.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
