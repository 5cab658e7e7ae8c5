/*
 * Lets the user pick image files from external storage and hands their absolute paths back to the
 * calling screen. Setup checks that storage is mounted, wires the select-all box, back arrow, list
 * and OK action, then scans for folders that directly hold images: at once below Android M,
 * otherwise once storage permission is granted. The list shows those folders at the top level,
 * where currentDir is null; tapping one swaps the list for that folder's image files and clears
 * the selection. Every selection change goes through refreshViews, which syncs the header and
 * makes the adapter re-sort and redraw. OK sorts the selection newest first, saves the paths as
 * JSON under "tempData" and finishes with RESULT_OK.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * files is what the list shows and imageFolders is the scan result; leaving a folder copies
 * imageFolders back into files.
 */
public class ExternalPhotoPickerActivity extends BaseActivity {

	/**
	 * Suffixes are matched case-sensitively by isImageFile, so "photo.JPG" is not treated as an
	 * image.
	 */
	private static final String[] IMAGE_FILES_EXTENTION = new String[] { ".jpeg", ".jpg", ".png", ".bmp" };
	private ListView listViewFiles;
	private BaseAdapter adapter;
	private ActionsLinearLayout actionBar;
	private TextView textViewSelected;
	private ImageView imageViewBack;
	private CheckBox checkBoxAll;
	/**
	 * Filled only by getImageFoldersForDir; holds every folder found that directly contains at
	 * least one image file.
	 */
	private final List<File> imageFolders = new ArrayList<File>();
	/**
	 * Null at the top level, where the back arrow is hidden, and set to the open folder otherwise.
	 */
	private File currentDir;
	private final List<File> files = new ArrayList<File>();
	/**
	 * Holds only image files of the current listing; it is cleared whenever the listing changes,
	 * so selections never span folders.
	 */
	private final List<File> filesSelected = new ArrayList<File>();
	/**
	 * Maps each row's thumbnail view to the file it was last bound to, so a late-decoded bitmap is
	 * dropped if the view was recycled for another row; weak keys let discarded views go.
	 */
	private final Map<ImageView, File> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, File>());
	private boolean singleSelection = false;
	/**
	 * Thumbnails are cached by absolute path.
	 */
	private MemoryCache memoryCache = new MemoryCache();

	@Override
	int getRootLayout() {
		return R.layout.external_photo_picker;
	}

	@Override
	void getParametersFromIntent() {
		// Defaults to multi-selection when the extra is absent; OK then accepts any non-empty
		// selection.
		singleSelection = getIntent().getBooleanExtra("singleSelection", false);
	}

	@Override
	void setViews() {
		System.out.println("setViews ExternalPhotoPickerActivity");

		// When storage is not mounted only the error dialog is shown; no views are wired and no
		// scan starts.
		if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
			UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.externalStorageNotMounted)).show();
		} else {

			adapter = new JustAAdapter();

			checkBoxAll = (CheckBox) findViewById(R.id.checkBox_all);
			checkBoxAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Select-all selects only image files of the current listing; unchecking it
					// clears everything.
					if (checkBoxAll.isChecked()) {
						filesSelected.clear();
						for (final File file : files)
							if (isImageFile(file))
								filesSelected.add(file);
					} else {
						filesSelected.clear();
					}
					refreshViews();
				}
			});

			textViewSelected = (TextView) findViewById(R.id.textView_selected);

			imageViewBack = (ImageView) findViewById(R.id.imageView_back);
			imageViewBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returning to the top level restores the scanned folder list and drops the
					// selection made inside the folder.
					if (currentDir != null) {
						currentDir = null;
						files.clear();
						files.addAll(imageFolders);
						filesSelected.clear();
						refreshViews();
					}
				}
			});

			listViewFiles = (ListView) findViewById(R.id.listView_files);
			listViewFiles.setAdapter(adapter);

			actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);

			actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.ok), true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Zero selected always shows a message; in single mode more than one also
					// shows a message, so only a valid choice reaches the result.
					if (filesSelected.size() == 0) {
						UIUtil.getAlertDialogWithoutTitle(ExternalPhotoPickerActivity.this,
								getString(R.string.atLeast1Choice)).show();
					} else if (singleSelection && filesSelected.size() > 1) {
						UIUtil.getAlertDialogWithoutTitle(ExternalPhotoPickerActivity.this,
								getString(R.string.atMost1Choice)).show();
					} else {
						// Sorts newest first: for times 2000 and 1000, compareTo gives 1, negated
						// to -1, so the 2000 file comes first.
						Collections.sort(filesSelected, new Comparator<File>() {
							@Override
							public int compare(File file1, File file2) {
								return new Long(file1.lastModified()).compareTo(new Long(file2.lastModified())) * -1;
							}
						});
						final List<String> filePaths = new ArrayList<String>();
						for (final File file : filesSelected) {
							filePaths.add(file.getAbsolutePath());
							memoryCache.remove(file.getAbsolutePath());
						}
						// The paths leave through shared preferences as a JSON array, not through
						// the result intent; the cached bitmaps of the chosen files are evicted
						// just before.
						PackageUtil.setValueByKeyToSharedPreference(ExternalPhotoPickerActivity.this, null, "tempData",
								new Gson().toJson(filePaths));
						ExternalPhotoPickerActivity.this.setResult(Activity.RESULT_OK);
						ExternalPhotoPickerActivity.this.finish();
					}
				}
			}));

			actionBar.drawActionBar();

			// Below M storage access needs no runtime request, so the scan starts straight away.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				new SimpleTask(this) {
					@Override
					protected void inTask() throws Exception {
						try {
							// If scanning /mnt throws, partial results are discarded and the
							// external storage directory is scanned instead; files is then filled
							// from whatever imageFolders holds.
							getImageFoldersForDir(new File(File.separator + "mnt"));
						} catch (Exception e) {
							// fall back to the external storage directory
							imageFolders.clear();
							getImageFoldersForDir(Environment.getExternalStorageDirectory());
						}
						files.clear();
						files.addAll(imageFolders);
					}

					@Override
					protected void afterTask() throws Exception {
						refreshViews();
					}
				}.execute();
			} else {
				askAllPermissionGranted();
			}
		}
	}


	/**
	 * Collects the storage permissions not yet granted; if any are missing it requests them,
	 * otherwise it runs the same scan as setViews. Only M and above do anything here.
	 */
	public	void askAllPermissionGranted(){
		final  List<String> requiredPermissions = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED){
				requiredPermissions.add( Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED){
				requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}

				if(requiredPermissions != null && requiredPermissions.size()>0) {
					// When the rationale check is true the missing permissions are requested at
					// once; otherwise an OK/Cancel dialog comes first and OK requests both storage
					// permissions. Cancel leaves the list empty.
					if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
						requestPermission(requiredPermissions);
					} else {
						showMessageOKCancel("You need to allow access to your photo albums",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Request code 121213 is the one handled in
										// onRequestPermissionsResult.
										ActivityCompat.requestPermissions(ExternalPhotoPickerActivity.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
														Manifest.permission.READ_EXTERNAL_STORAGE},
												121213);
									}
								});
						}
				}else {
					new SimpleTask(this) {


						@Override
						protected void inTask() throws Exception {
							try {
								getImageFoldersForDir(new File(File.separator + "mnt"));
							} catch (Exception e) {
								// fall back to the external storage directory
								imageFolders.clear();
								getImageFoldersForDir(Environment.getExternalStorageDirectory());
							}
							files.clear();
							files.addAll(imageFolders);
						}

						@Override
						protected void afterTask() throws Exception {
							refreshViews();
						}
					}.execute();

				}

		}

		}

	/**
	 * Cancel has no listener, so it only closes the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * Converts the list to the array ActivityCompat expects, using request code 121213 like the
	 * dialog path.
	 */
	private void requestPermission(List<String> requiredPermissions) {

		String[] requiredPermissionArray=new String[requiredPermissions.size()];
		String[] permissions = requiredPermissions.toArray(requiredPermissionArray);
		ActivityCompat.requestPermissions(this,
				permissions,
				121213);
	}

	/**
	 * Depth-first walk over non-hidden subdirectories; a folder is added when it directly holds an
	 * image, and every subdirectory is descended into whether or not it qualified. A null or
	 * non-directory argument ends that branch.
	 */
	private void getImageFoldersForDir(File dir) {
		if (dir == null || !dir.isDirectory()) return;
		// accept(File pathname) 如果返回true则就是我们需要的
		final File[] imageFolderPaths = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file != null && file.isDirectory() && !file.isHidden();
			}
		});
		// listFiles returns null for unreadable directories, which here just ends the branch.
		if (imageFolderPaths == null || imageFolderPaths.length == 0) return;
		for (File file : imageFolderPaths) {
			if (folderContainsImageFile(file)) imageFolders.add(file);
			if (file != null && file.isDirectory()) getImageFoldersForDir(file);
		}
	}

	/**
	 * Looks only at the folder's own entries, not nested folders, and stops at the first image
	 * found.
	 */
	private boolean folderContainsImageFile(File dir) {
		if (dir == null || !dir.isDirectory()) return false;
		final File[] files = dir.listFiles();
		if (files == null || files.length == 0) return false;
		for (final File file : files)
			if (isImageFile(file)) return true;
		return false;
	}

	/**
	 * Recomputes header state from files and filesSelected; call it after any change to either so
	 * the checkboxes, count and list stay in step.
	 */
	private void refreshViews() {
		int numberOfImages = 0;
		for (final File file : files)
			if (isImageFile(file)) numberOfImages++;
		// Select-all shows checked only when every image in the listing is selected, e.g. 3 images
		// with 3 selected; with 0 images it stays unchecked and is hidden, as at the top level
		// where all entries are folders.
		if (numberOfImages != 0 && numberOfImages == filesSelected.size())
			checkBoxAll.setChecked(true);
		else
			checkBoxAll.setChecked(false);
		if (numberOfImages == 0)
			checkBoxAll.setVisibility(View.INVISIBLE);
		else
			checkBoxAll.setVisibility(View.VISIBLE);
		textViewSelected.setText(filesSelected.size() + " " + getString(R.string.selected));
		imageViewBack.setVisibility(currentDir == null ? View.INVISIBLE : View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Binds rows straight from the outer files list; any notifyDataSetChanged call re-sorts that
	 * list in place.
	 */
	private class JustAAdapter extends SimpleBaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Newest first, same negated comparison as the OK handler, so row order follows the
			// sort, not the order the scan added entries.
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					return new Long(file1.lastModified()).compareTo(new Long(file2.lastModified())) * -1;
				}
			});
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view property and listener below is reset on each bind.
			if (convertView == null) convertView = View.inflate(ExternalPhotoPickerActivity.this, R.layout.external_photo_picker_row, null);

			final File file = files.get(position);

			final CheckBox checkBoxSelect = (CheckBox) convertView.findViewById(R.id.checkBox_select);
			checkBoxSelect.setVisibility(file.isDirectory() ? View.INVISIBLE : View.VISIBLE);
			// Selection is matched by absolute path, so the box reflects filesSelected even after
			// files is rebuilt with new File objects.
			checkBoxSelect.setChecked(isInTheList(file, filesSelected));
			checkBoxSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					if (checkBox.isChecked()) {
						if (!isInTheList(file, filesSelected))
							filesSelected.add(file);
					} else {
						if (isInTheList(file, filesSelected))
							filesSelected.remove(file);
					}
					refreshViews();
				}
			});

			final ImageView imageViewThumbnail = (ImageView) convertView.findViewById(R.id.imageView_thumbnail);
			// Records the file this view now belongs to; the async decode below checks it before
			// drawing.
			imageMaps.put(imageViewThumbnail, file);
			if (file.isDirectory()) {
				imageViewThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageViewThumbnail.setImageResource(R.drawable.action_collection_dark);
			} else {
				imageViewThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// On a cache miss the view is blanked first so a recycled row does not show the
				// previous image while decoding.
				final Bitmap bitmap = memoryCache.get(file.getAbsolutePath());
				if (bitmap == null) {
					imageViewThumbnail.setImageBitmap(null);
					new SimpleTask(ExternalPhotoPickerActivity.this) {

						private Bitmap bitmap;

						@Override
						protected void inTask() throws Exception {
							// Decodes at the view's measured size and caches the result under the
							// path before it is shown.
							bitmap = decodeThumbnailFromFile(imageViewThumbnail.getMeasuredWidth(), imageViewThumbnail.getMeasuredHeight(),
									file.getAbsolutePath());
							memoryCache.put(file.getAbsolutePath(), bitmap);
						}

						@Override
						protected void afterTask() throws Exception {
							if (imageViewThumbnail == null) return;
							if (!imageMaps.containsKey(imageViewThumbnail)) return;
							// Reference comparison: if the view has since been bound to another
							// File object, the bitmap is not applied.
							if (file != imageMaps.get(imageViewThumbnail)) return;
							imageViewThumbnail.setImageBitmap(bitmap);
						}
					}.setShowProgressBar(false).setSuppressException(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else imageViewThumbnail.setImageBitmap(bitmap);
			}

			final TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
			textViewName.setText(file.getName());

			TextView textViewSize = (TextView) convertView.findViewById(R.id.textView_size);
			if (file.isDirectory()) {
				textViewSize.setVisibility(View.GONE);
				textViewSize.setText(null);
			} else {
				// file.length() is in bytes; dividing by 1024 and truncating gives whole
				// kilobytes, e.g. 1536 bytes shows as 1.
				final double sizeInKb = file.length();
				textViewSize.setVisibility(View.VISIBLE);
				textViewSize.setText((int) (sizeInKb / 1024) + " " + getString(R.string.kb));
			}

			final TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
			textViewDate.setText(DateUtil.convert(new Date(file.lastModified()), "dd/MM/yyyy HH:mm:ss"));

			// Clears a listener left from the recycled row before the matching one is set.
			convertView.setOnClickListener(null);

			if (file.isDirectory()) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentDir = file;
						files.clear();
						// Opening a folder lists only its direct image files, so nested folders
						// are not shown inside it.
						files.addAll(Arrays.asList(currentDir.listFiles(new FileFilter() {
							@Override
							public boolean accept(File file) {
								return isImageFile(file);
							}
						})));
						filesSelected.clear();
						refreshViews();
					}
				});
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox_select);
						// The row checkbox still shows the pre-tap state, set from filesSelected
						// at bind time, so an unchecked box means add and a checked one means
						// remove; refreshViews then rebinds it.
						if (!checkBox.isChecked()) {
							if (!isInTheList(file, filesSelected))
								filesSelected.add(file);
						} else {
							if (isInTheList(file, filesSelected))
								filesSelected.remove(file);
						}
						refreshViews();
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Rejects null, directories, non-regular and hidden files before matching the name suffix.
	 */
	private boolean isImageFile(File file) {
		if (file == null || file.isDirectory() || !file.isFile() || file.isHidden()) return false;
		final String fileName = file.getName();
		for (final String fileExtention : IMAGE_FILES_EXTENTION)
			if (fileName.endsWith(fileExtention)) return true;
		return false;
	}

	/**
	 * Compares absolute paths, not object identity; an empty or null list gives false.
	 */
	private boolean isInTheList(File file, List<File> files) {
		if (files == null || files.size() == 0) return false;
		for (final File file2 : files)
			if (file2.getAbsolutePath().equals(file.getAbsolutePath())) return true;
		return false;
	}

    @Override
    public void onBackPressed() {
        // Back first clears any selection, then leaves an open folder, and only then closes the
        // screen.
        if (filesSelected.size() > 0) {
            filesSelected.clear();
            refreshViews();
        } else if (currentDir != null) {
            currentDir = null;
            files.clear();
            files.addAll(imageFolders);
            filesSelected.clear();
            refreshViews();
        } else super.onBackPressed();
    }

    /**
     * Builds a thumbnail at the given size, then rotates it when ImageUtil reports an angle; a
     * null angle leaves it as decoded.
     */
    private Bitmap decodeThumbnailFromFile(int width, int height, String fileName) {
        Bitmap imageBitmap = ImageUtil.getThumbnailFromFile(width, height, fileName);
        final String filePath = fileName;
        final Integer angleToRotate = ImageUtil.getAngleForImage(filePath);
        if (angleToRotate != null) {
            // rotate the image
            imageBitmap = ImageUtil.RotateBitmap(imageBitmap, angleToRotate);
        }
        return imageBitmap;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// The only request code handled; on grant the folder scan from setViews runs,
			// otherwise a settings prompt with request code 512 is shown.
			case 121213: {
				if (PermissionUtil.checkPermissionGrantedForStorage(permissions, grantResults)) {
					new SimpleTask(this) {


						@Override
						protected void inTask() throws Exception {
							try {
								getImageFoldersForDir(new File(File.separator + "mnt"));
							} catch (Exception e) {
								// fall back to the external storage directory
								imageFolders.clear();
								getImageFoldersForDir(Environment.getExternalStorageDirectory());
							}
							files.clear();
							files.addAll(imageFolders);
						}

						@Override
						protected void afterTask() throws Exception {
							refreshViews();
						}
					}.execute();

				} else {
					PermissionUtil.showPermissionSettingYesNO(this,"Without Storage Permission,camera and photos cannot be accessed.Do you want to allow storage permission?",512);

				}
				break;
			}
		}
		// Called for every request code, including 121213 after it is handled above.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
