/*
 * Lets the user manage the photos attached to a form: it fetches the form's existing photos from
 * the server, shows them in a grid followed by an "add photo" tile, and lets the user add camera
 * or library images, rotate and caption local ones, and delete any. The list imageItems is the
 * single source of truth, shared by the grid adapter, the picker result handler and the upload
 * chain. Pressing done uploads or updates photos one request at a time, in grid order, with each
 * success triggering the next. Back navigation asks for confirmation while any item is still
 * unsent.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

public class UploadExclusivePhotosActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

	private GridView gridViewPhotos;

	private BaseAdapter adapterPhotos;
	/**
	 * Maps each grid ImageView to the item it was last bound to, so a thumbnail that finishes
	 * decoding late is drawn only if the view still shows that item; weak keys let discarded views
	 * drop out.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	/**
	 * Ordered grid contents; once clearPhotos has run, the last element is always the add tile,
	 * and an item's index plus one is the position sent to the server.
	 */
	private final List<ImageItem> imageItems = new ArrayList<ImageItem>();
	private final ImageLoader imageLoader = new ImageLoader(this, "listing");
	/**
	 * Thumbnails keyed by ImageItem.resource; rotating an item removes its entry so the next bind
	 * rebuilds it at the new angle.
	 */
	private final MemoryCache memoryCache = new MemoryCache();

	private String formId;

	/**
	 * Set by onClickCamera before the camera returns, then read in onActivityResult as the
	 * captured file's path.
	 */
	private String currentImagePath;

	@Override
	int getRootLayout() {
		return R.layout.upload_exclusive_photos;
	};

	@Override
	void getParametersFromIntent() {
		formId = getIntent().getStringExtra("formId");
	}

	@Override
	void setViews() {
		textViewTitleGlobal.setText(getString(R.string.uploadExclusivePhoto_title));

		gridViewPhotos = (GridView) findViewById(R.id.gridView_photos);

		findViewById(R.id.textView_done).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add tile always occupies one slot, so a size of one (or zero, before the
				// first response arrives) means there are no real photos to send.
				if (imageItems.size() <= 1) {
					UIUtil.getAlertDialogWithoutTitle(UploadExclusivePhotosActivity.this, getString(R.string.uploadExclusivePhoto_pleaseAddAPhotoToUpload)).show();
				} else {
					uploadPhotos();
				}
			}
		});

		findViewById(R.id.textView_dismiss).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		});

		// Fetches the form's stored photos; the response's "photos" field is parsed as a JSON list
		// of PhotoPO.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getCeaFormListingPhotos");
		parameters.put("formId", formId);
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "photos", new SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// Resets the list to just the add tile, so every inserted photo lands before it.
				clearPhotos();
				Type listType = new TypeToken<List<PhotoPO>>() {
				}.getType();
				List<PhotoPO> photos = new Gson().fromJson(json.getString("photos"), listType);
				if (photos != null) {
					// Orders photos by their position property before insertion, so the grid
					// matches the stored order.
					Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));
					for (PhotoPO photo : photos) {
						// Server items use the thumbnail URL as resource and start at angle 0;
						// they get no rotate button.
						insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0));
					}
				}
				refreshViews();
			}
		}).execute();
	}

	private void refreshViews() {
		// The adapter is built once on first refresh; later calls only notify it of changes.
		if (adapterPhotos == null) {
			adapterPhotos = new SimpleBaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = View.inflate(UploadExclusivePhotosActivity.this, R.layout.upload_exclusive_photos_row, null);
					}

					final ImageItem imageItem = imageItems.get(position);

					// image main indicator
					TextView textViewMainImageIndicator = (TextView) convertView.findViewById(R.id.textView_mainImageIndicator);
					// Only a real photo in the first slot gets the main marker; with no photos,
					// slot 0 is the add tile and the marker stays hidden.
					textViewMainImageIndicator.setVisibility(position == 0 && imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);

					// image delete
					ImageView imageViewDelete = (ImageView) convertView.findViewById(R.id.imageView_delete);
					imageViewDelete.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);
					imageViewDelete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Local items are removed at once; a server item is deleted remotely
							// first and removed from the list only in the response handler, so a
							// failed request leaves it in the grid.
							if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY || imageItem.imageItemType == ImageItemType.FROM_CAMERA) {
								imageItems.remove(imageItem);
								refreshViews();
							} else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
								Map<String, String> parameters = new HashMap<String, String>();
								parameters.put("action", "changeCeaFormListingPhotos");
								parameters.put("formId", formId);
								// The photo id must parse as an int, otherwise parseInt throws
								// before any request is sent.
								parameters.put("deletePhotoIds", new Gson().toJson(new Integer[]{Integer.parseInt(imageItem.photoPo.getId())}));
								new SimpleRequestResponseTask(UploadExclusivePhotosActivity.this, PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, null, new SimpleRequestResponseTaskInterface() {

									@Override
									public void handleResponse(JSONObject json) throws Exception {
										imageItems.remove(imageItem);
										refreshViews();
									}
								}).setCloseWhenError(false).execute();
							} else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
								UIUtil.showToast(UploadExclusivePhotosActivity.this, "Error");
							}
						}
					});

					// image rotate
					ImageView imageViewRotate = (ImageView) convertView.findViewById(R.id.imageView_rotate);
					imageViewRotate.setVisibility(imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY ? View.VISIBLE : View.GONE);
					imageViewRotate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The angle accumulates without wrapping, e.g. 0, 90, 180, 270, 360
							// after four taps; RotateBitmap receives the raw total.
							imageItem.angle += 90;
							memoryCache.remove(imageItem.resource);
							refreshViews();
						}
					});

					// position
					TextView textViewPosition = (TextView) convertView.findViewById(R.id.textView_position);
					textViewPosition.setText("" + (position + 1));
					textViewPosition.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);

					// caption
					final EditText editTextCaption = (EditText) convertView.findViewById(R.id.editText_caption);
					editTextCaption.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.INVISIBLE);
					// A recycled row still carries the previous item's watcher in its tag; it must
					// be removed before setText, or setText would write this caption into the old
					// item and later edits would keep changing it.
					TextWatcher textWatcherCaption = (TextWatcher) editTextCaption.getTag();
					if (textWatcherCaption != null) {
						editTextCaption.removeTextChangedListener(textWatcherCaption);
					}
					editTextCaption.setText(imageItem.caption);
					textWatcherCaption = new AfterTextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							imageItem.caption = s.toString();
						}
					};
					editTextCaption.addTextChangedListener(textWatcherCaption);
					editTextCaption.setTag(textWatcherCaption);

					// image
					final ImageView imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_photo);
					// Rebinding a view: the placeholder is shown and any pending server load for
					// the view's previous item is cancelled before this item's image is chosen.
					imageMaps.put(imageViewPhoto, imageItem);
					imageViewPhoto.setOnClickListener(null);
					imageViewPhoto.setImageResource(R.drawable.srx);
					imageLoader.cancelLoadImage(imageViewPhoto);

					if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
						Bitmap bitmap = memoryCache.get(imageItem.resource);
						if (bitmap == null) {
							new SimpleTask(UploadExclusivePhotosActivity.this) {

								private Bitmap bitmap;

								@Override
								protected void inTask() throws Exception {
									// Decodes a thumbnail sized 145 by 100 dp in pixels, rotates
									// it by the item's stored angle and caches it by file path.
									bitmap = ImageUtil.getThumbnailFromFile((int) PackageUtil.dpToPixels(UploadExclusivePhotosActivity.this, 145), (int) PackageUtil.dpToPixels(UploadExclusivePhotosActivity.this, 100), imageItem.resource);
									bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
									memoryCache.put(imageItem.resource, bitmap);
								}

								@Override
								protected void afterTask() throws Exception {
									// Skips drawing when the row has since been rebound to another
									// item while the decode ran.
									if (imageViewPhoto != null && imageMaps.containsKey(imageViewPhoto) && imageItem == imageMaps.get(imageViewPhoto)) {
										imageViewPhoto.setImageBitmap(bitmap);
									}
								}
							}.setShowProgressBar(false).execute();
						} else {
							imageViewPhoto.setImageBitmap(bitmap);
						}
					} else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						// For the add tile, resource holds a drawable id stored as a string,
						// parsed back here.
						imageViewPhoto.setImageResource(Integer.parseInt(imageItem.resource));
						imageViewPhoto.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The picker is offered only while external storage reports
								// mounted; otherwise an error dialog is shown.
								if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
									new PhotoPickerDialog(UploadExclusivePhotosActivity.this, UploadExclusivePhotosActivity.this).show();
								} else {
									UIUtil.getAlertDialog(UploadExclusivePhotosActivity.this, getString(R.string.error), getString(R.string.externalStorageNotMounted)).show();
								}
							}
						});
					} else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
						Bitmap bitmap = memoryCache.get(imageItem.resource);
						if (bitmap == null) {
							// Server resources are relative paths; the base URL is prefixed and
							// spaces become %20, e.g. "/a b.jpg" becomes base + "/a%20b.jpg".
							imageLoader.DisplayImage(PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this) + imageItem.resource.replaceAll(" ", "%20"), imageViewPhoto);
						} else {
							imageViewPhoto.setImageBitmap(bitmap);
						}
					}

					return convertView;
				}

				@Override
				public int getCount() {
					return imageItems.size();
				}

				// Hides the keyboard and clears focus before rows rebind, so a caption field being
				// edited is not left attached to a row now showing another item.
				@Override
				public void notifyDataSetChanged() {
					UIUtil.hideKeyboardAndFocus(UploadExclusivePhotosActivity.this);
					super.notifyDataSetChanged();
				}
			};
			gridViewPhotos.setAdapter(adapterPhotos);
		}

		adapterPhotos.notifyDataSetChanged();
	}

	private void clearPhotos() {
		imageItems.clear();
		// The add tile carries an empty caption and no PhotoPO; it is skipped by
		// findImageToUpload.
		imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.upload_new_photo), "", null, 0));
	}

	private void insertImage(ImageItem imageItem) {
		// Inserts just before the last element, the add tile: [A, add] becomes [A, B, add]; on an
		// empty list the index would be -1 and add throws.
		imageItems.add(imageItems.size() - 1, imageItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				// Starts the item at the file's recorded orientation, or 0 when none is found.
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				if (angle == null) {
					angle = 0;
				}
				ImageItem imageItem = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle);
				insertImage(imageItem);
				// Drops any thumbnail cached for this path, since a new capture may reuse a path
				// already in the cache.
				memoryCache.remove(currentImagePath);
				refreshViews();
			}
		} else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
			if (resultCode == RESULT_OK) {
				// The library picker hands its selection over as a JSON list of file paths stored
				// under the "tempData" preference key.
				String paths = PackageUtil.getValueByKeyFromSharedPreference(UploadExclusivePhotosActivity.this, null, "tempData", null);
				Type stringListType = new TypeToken<List<String>>() {
				}.getType();
				List<String> filePaths = new Gson().fromJson(paths, stringListType);
				// Paths added earlier in this same loop count as duplicates too, because
				// insertImage runs immediately for each accepted path.
				boolean findDuplication = false;
				for (String path : filePaths) {
					if (isDuplicationFile(path)) {
						findDuplication = true;
					} else {
						Integer angle = ImageUtil.getAngleForImage(path);
						if (angle == null) {
							angle = 0;
						}
						ImageItem imageItem = new ImageItem(ImageItemType.FROM_LIBRARY, path, null, null, angle);
						insertImage(imageItem);
					}
				}
				if (findDuplication) {
					UIUtil.showToast(UploadExclusivePhotosActivity.this, getString(R.string.duplicationOfPhotosAreRemoved));
				}
				refreshViews();
			}
		}
	}

	/**
	 * Sends one pending item per call and calls itself again from the success handler, so requests
	 * run strictly one after another; once nothing is pending it shows the success dialog. With
	 * setCloseWhenError(false), a failed request ends the chain and leaves that item unsent, so
	 * tapping done again resumes from it.
	 */
	private void uploadPhotos() {
		final ImageItem imageItem = findImageToUpload();
		if (imageItem == null) {
			Dialog d = UIUtil.getAlertDialogAndClose(UploadExclusivePhotosActivity.this, null, getString(R.string.uploadListingsPhoto_uploadedSuccessfully));
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false);
			d.show();
		} else {
			// The result is OK as soon as any request starts, even if a later one fails.
			setResult(RESULT_OK);
			if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "uploadCeaFormAgreementListingPhoto");
				parameters.put("formId", formId);
				parameters.put("caption", imageItem.caption);
				// Position is the 1-based grid index, e.g. the third slot sends "3".
				parameters.put("position", String.valueOf(imageItems.indexOf(imageItem) + 1));
				new SimpleRequestResponseTask(UploadExclusivePhotosActivity.this, PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "photo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						imageItem.isUploaded = true;
						uploadPhotos();
					}
				}) {

					@Override
					protected void doInBackgroundBeforePost(Context context, Map<String, String> parameters) {
						// handle file object
						parameters.put("photoData", ImageUtil.encodeImage(generateAndHandleImage(imageItem)));
						super.doInBackgroundBeforePost(context, parameters);
					}

				}.setCloseWhenError(false).setLoadingTitleMessage(null, getString(R.string.uploadingPhoto) + " " + (imageItems.indexOf(imageItem) + 1)).execute();
			} else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("action", "changeCeaFormListingPhotos");
				parameters.put("formId", formId);
				// The server photo's PhotoPO takes the current grid position and caption before
				// being sent as a one-element update array.
				imageItem.photoPo.setPosition(imageItems.indexOf(imageItem) + 1);
				imageItem.photoPo.setCaption(imageItem.caption);
				parameters.put("updatePhotos", new Gson().toJson(new PhotoPO[]{imageItem.photoPo}));
				new SimpleRequestResponseTask(UploadExclusivePhotosActivity.this, PackageUtil.getBaseUrl(UploadExclusivePhotosActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						imageItem.isUploaded = true;
						uploadPhotos();
					}
				}).setCloseWhenError(false).setLoadingTitleMessage(null, getString(R.string.uploadingPhoto) + " " + (imageItems.indexOf(imageItem) + 1)).execute();
			}
		}
	}

	private Bitmap generateAndHandleImage(ImageItem imageItem) {
		Bitmap bitmap = null;
		if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
			// Decodes within 2000 by 2000 bounds and applies the accumulated rotation; any other
			// item type yields null.
			bitmap = ImageUtil.decodeFile(new File(imageItem.resource), this, 2000, 2000);
			bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
		}
		return bitmap;
	}

	private ImageItem findImageToUpload() {
		ImageItem res = null;
		if (imageItems != null) {
			for (ImageItem imageItem : imageItems) {
				// Picks the first unsent item in list order, skipping the add tile, which is what
				// makes uploads follow the grid order.
				if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE && !imageItem.isUploaded) {
					res = imageItem;
					break;
				}
			}
		}
		return res;
	}

	private enum ImageItemType {
		FROM_CAMERA, FROM_LIBRARY, FROM_RESOURCE, FROM_SERVER
	};

	private class ImageItem {
		private ImageItemType imageItemType;
		/**
		 * File path for camera and library items, relative thumbnail URL for server items, and a
		 * drawable id string for the add tile.
		 */
		private String resource;
		private String caption;
		private PhotoPO photoPo; // photo loaded from the server
		/**
		 * Set only in an upload or update success handler; server items start false, so loaded
		 * photos are resent on done.
		 */
		private boolean isUploaded;
		/**
		 * Rotation in degrees, seeded from the file's orientation and increased by 90 per rotate
		 * tap.
		 */
		private int angle;

		public ImageItem(ImageItemType imageItemType, String resource, String caption, PhotoPO photoPo, int angle) {
			super();
			this.imageItemType = imageItemType;
			this.resource = resource;
			this.caption = caption;
			this.photoPo = photoPo;
			this.isUploaded = false;
			this.angle = angle;
		}
	}

	@Override
	public void onClickCamera(String currentImagePath) {
		this.currentImagePath = currentImagePath;
	}

	@Override
	public void onBackPressed() {
		// Leaves directly only when nothing is unsent; since loaded server photos start unsent,
		// opening the screen and backing out without uploading still asks for confirmation.
		if (findImageToUpload() == null) {
			super.onBackPressed();
		} else {
			UIUtil.getAlertDialogBuilder(UploadExclusivePhotosActivity.this).setTitle(R.string.confirmation).setMessage(R.string.exitWithoutSaving).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					UploadExclusivePhotosActivity.super.onBackPressed();
				}
			}).setNegativeButton(R.string.cancel, null).create().show();

		}
	}

	private boolean isDuplicationFile(String path) {
		boolean res = false;
		for (ImageItem imageItem : imageItems) {
			// Only library items are compared, so a camera photo's path never counts as a
			// duplicate.
			if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY && path != null && path.equals(imageItem.resource)) {
				res = true;
				break;
			}
		}
		return res;
	}
}
