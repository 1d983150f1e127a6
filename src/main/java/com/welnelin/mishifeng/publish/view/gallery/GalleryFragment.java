/*
 * Displays one local image file in a zoomable SubsamplingScaleImageView. The path is set through
 * setPath before the view is created, and it is saved into the instance state so a recreated
 * fragment can restore it. Fresco decodes the file asynchronously and delivers the result on the
 * UI thread. The fragment keeps a reference to the decoded image until onDestroyView closes it.
 */
package com.welnelin.mishifeng.publish.view.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.welnelin.mishifeng.publish.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class GalleryFragment extends Fragment {
	private String path;
	CloseableReference imageReference;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.publish_gallery_view_pager, container, false);
		if (savedInstanceState != null) {
			// A path already set through setPath takes precedence, and the saved value is used
			// only when the fragment was recreated without it.
			if(path == null && savedInstanceState.containsKey("path")){
				path = savedInstanceState.getString("path");
			}
		}
		final SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);
		imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
		if (path != null) {
			// The raw path becomes a file-scheme URI so the Fresco pipeline reads it from local
			// storage.
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
					new Uri.Builder().scheme("file").path(path).build()
			).build();
			DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
			dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
				@Override
				protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
					CloseableReference<CloseableImage> result = dataSource.getResult();
					// Kept so the decoded image can be released in onDestroyView.
					imageReference = CloseableReference.of(result);
					if (result == null) {
						return;
					}
					Bitmap bitmap = null;
					// Only static bitmaps are shown; any other decoded image type ends the
					// callback without setting an image.
					if (result.get() instanceof CloseableBitmap) {
						bitmap = ((CloseableBitmap) result.get()).getUnderlyingBitmap();
					}
					if (bitmap == null) {
						return;
					}
					imageView.setImage(ImageSource.bitmap(bitmap));
				}

				@Override
				protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

				}
			}, UiThreadImmediateExecutorService.getInstance());



		}
		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (imageReference != null) {
			imageReference.close();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is saved only while the fragment has a view.
		if (getView() != null) {
			outState.putString("path", path);
		}
	}
}
