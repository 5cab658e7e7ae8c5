/*
 * Shows the photos of one listing. It loads the listing's photo records from the server and
 * downloads each thumbnail into a gallery strip on a background task. Tapping a thumbnail shows
 * the full-size image, and each downloaded image is cached under its photo URL. The take-photo
 * button goes to the camera or the media picker and then to ShowPictureAndSetCaptionActivity; when
 * that screen returns result code 10, the list is reloaded. Tapping the big image offers to delete
 * the selected photo: a worker thread posts the delete, and the local lists are trimmed on the UI
 * thread.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AgentConnectGalleryShowBigPhotoAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ListingsPhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Selects what DownloadImageTask.onPostExecute does after a load. setViews resets it to 0, and
	 * the first display raises it to 1. onActivityResult sets it to 5 after an upload. It is
	 * static, so every instance of this activity shares it.
	 */
	static int times = 0;
	
	private static String URL = "url";
	private static String TYPE = "Type";
	
	/**
	 * Action values and parameter names posted to the cobroke endpoint; loading and deleting use
	 * the same URL and differ only in the action value.
	 */
	protected static String ACTION_LOAD_SRX_PHOTOS = "loadSRXPhotos";
	protected static String ITEM_LISTING_ID = "listingId";
	protected static String ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO = "deleteSRXPhoto";
	protected static String ITEM_PHOTO_ID = "photoId";
	
	private String propertyName;
	private String caption;
	private String listingId;
	private String url;
	private String type;
	private TextView textViewTitle;
	private ImageView imageSwitcher;
	private Gallery gallery;
	private int ThumbNailURL;
	/**
	 * Parallel to listBitMap: index i in both lists refers to the same photo, and delete removes
	 * the same index from both.
	 */
	private List<PhotoPO> listPhotoPO;
	/**
	 * Copy of listPhotoPO taken just before the reload that follows an upload, so onPostExecute
	 * can find the newly added photo by comparing ids.
	 */
	private List<PhotoPO> listPhotoPOOld;
	private List<Bitmap> listBitMap;
	private List<Bitmap> listBitMapOld;
	/**
	 * Cache of full-size images. Each element is a one-entry map from photo URL to bitmap, and
	 * onItemClick searches the list linearly.
	 */
	private List<HashMap<String, Bitmap>> listStoreMap;
	private List<String> listURL;
	private AgentConnectGalleryShowBigPhotoAdapter galleryAdapter;
	private Runnable DeletePhoto;
	private Runnable ViewResult;
	private Runnable showPhoto;
	/**
	 * The big image on display. Worker threads write it and the UI thread reads it.
	 */
	private Bitmap bmp;
	private Button takePhoto;
	private GridView gridViewSavePhoto;
	private int screenHeight;
	private int screenWidth;
	private WindowManager windowManager;
	private String errorMsg;
	private TextView textViewPageTitle;
	/**
	 * Gallery index of the last tapped thumbnail, read by beginToDelete; it stays 0 until a
	 * thumbnail is tapped.
	 */
	private int positionClick;
	private Handler printToast;

	@Override
	int getRootLayout()
	{
		return R.layout.listings_photo;
	}
	
	@Override
	void getParametersFromIntent()
	{
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		
		// The caller must supply both extras: projectName becomes the title, and listingId goes
		// into every server request.
		this.propertyName = data.getString("projectName");
		this.listingId = data.getString("listingId");
	}

	@Override
	void setViews()
	{
		try
		{
			// Reset so that the first load after the views are built shows the first photo.
			times = 0;
			this.textViewTitle = (TextView) this.findViewById(R.id.TextViewTitle);			
			listPhotoPO = new ArrayList<PhotoPO>();
			listBitMap = new ArrayList<Bitmap>();
			listStoreMap = new ArrayList<HashMap<String,Bitmap>>();
			listURL = new ArrayList<String>();
			this.imageSwitcher = (ImageView) findViewById(R.id.ImageSwitcher01);
			this.imageSwitcher.setOnClickListener(this);
			
			this.textViewTitle.setText(this.propertyName);
			// The adapter is given listBitMap itself, so changing that list and then calling
			// notifyDataSetChanged updates the strip.
			galleryAdapter = new AgentConnectGalleryShowBigPhotoAdapter(this, listBitMap);

			takePhoto = (Button) this.findViewById(R.id.ButtonTakePhoto);
			
			gallery = (Gallery) this.findViewById(R.id.GallerySavePhoto);
			textViewPageTitle = (TextView) this.findViewById(R.id.TextViewPageTitle);
			
			gallery.setAdapter(galleryAdapter);
			this.takePhoto.setOnClickListener(this);
			
			windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

			gallery.setOnItemClickListener(this);
			
			// Created on the UI thread; finishRunDeletePhoto sends it a message to show the
			// success toast, and the message content is ignored.
			printToast = new Handler()
			{
				public void handleMessage(Message msg)
				{
					Toast.makeText(ListingsPhotoActivity.this, "Delete Successfully",Toast.LENGTH_SHORT).show();
				}
			};
			// Loading starts last because its callbacks use the views and listeners set up above.
			getPhotoInformation();
		}
		catch (Exception e)
		{
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
	}

	//得到从网络中传回来的所有图片
	private void getPhotoInformation()
	{
		// Posts loadSRXPhotos with the listing id. Each element of the photoPOs array is mapped to
		// a PhotoPO and appended to listPhotoPO, and thumbnails are then fetched in the
		// background. Nothing here clears the list, so the upload path clears it before calling.
		String uri = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		
		Map<String, String> parameterMap = new HashMap<String, String>();	
		parameterMap.put("action", ACTION_LOAD_SRX_PHOTOS);
		parameterMap.put(ITEM_LISTING_ID,  this.listingId);
		Log.e("listing ID :::::: ",  this.listingId);
		
		
		new SimpleRequestResponseTask(this, uri, parameterMap, "photoPOs", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
		{
			@Override
			public void handleResponse(JSONObject json) throws Exception
			{
				JSONArray data = json.getJSONArray("photoPOs");
				
				for (int i = 0; i < data.length(); ++i)
				{
					PhotoPO photoPO = ListingsPhotoActivity.this.getJacksonObjMapper().readValue(data.getJSONObject(i).toString(), PhotoPO.class);
					listPhotoPO.add(photoPO);
				}

		        // The progress dialog shown here is hidden in DownloadImageTask.onPostExecute.
		        showProgressDialog();
		        new DownloadImageTask().execute(listPhotoPO);
			}
			
		}).execute();
		
		
	}
	
	/**
	 * Runs on the AsyncTask's background thread. A type other than "" or "U" leaves bmp null, but
	 * a null entry is still added, which keeps listBitMap aligned with listPhotoPO.
	 */
	private void populatePhotoInfo(List<PhotoPO> listPhotopo)
	{
		for (int i = 0; i < listPhotopo.size(); i++)
		{
			Bitmap bmp = null;
			// 根据图片类型决定URL：类型为U时需要在URL前面加上基础地址
			String type = listPhotopo.get(i).getType();
			
			if (type.equals(""))
			{
				bmp = ImageUtil.getBitmapFromURL(listPhotopo.get(i).getThumbnailUrl());
			}
			else if (type.equals("U"))
			{
				bmp = ImageUtil.getBitmapFromURL(PackageUtil.getBaseUrl(this) + listPhotopo.get(i).getThumbnailUrl());
			}
			// A final copy is needed by the anonymous Runnable. The add is posted to the UI thread
			// because the adapter reads this list there; posts run in order, so indexes still
			// match.
			final Bitmap thumbnail = bmp;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					listBitMap.add(thumbnail);
				}
			});
		}
	}
		
	@Override
	public void onClick(View v)
	{
		//拍照
		if(v.getId() == R.id.ButtonTakePhoto)
		{
			// Choice 0 opens the camera with request code 0, and choice 1 opens the picker with
			// request code 10; onActivityResult routes on these codes.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.app_name))
					.setSingleChoiceItems(
							new String[] { "Take Photo", "Choose From Library" }, 0,
							new DialogInterface.OnClickListener()					
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent();
									
									if (which == 0)
									{
										intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										startActivityForResult(intent, 0);
										dialog.dismiss();
									}
									else if (which == 1)
									{
										Intent i = new Intent(
												Intent.ACTION_PICK,
												android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(i, 10);
										dialog.dismiss();
									}
								}
								
							}).setNeutralButton("Cancel", null).show();
		}
		//删除已经上传后的图片
		else if(v.getId() == R.id.ImageSwitcher01)
		{
			// Deletes the photo at positionClick, the last tapped thumbnail.
			new AlertDialog.Builder(this)
					.setTitle("Delete Photo")
					.setPositiveButton("Delete",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									startDeletePhoto();
									textViewPageTitle.setText("");
								}
							}).setNegativeButton("Cancel", null).show();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes 0 (camera) and 10 (picker) both lead to the caption screen with code 5.
		// Code 5 with result 10 means that screen finished an upload.
		super.onActivityResult(requestCode, resultCode, data);
		
		//Activity拍照完成后返回时
		if (requestCode == 0)	
		{
            if(resultCode == RESULT_OK)
            {
            	Bundle extra=data.getExtras();
            	
            	// The camera's returned extras are forwarded together with the listing id.
            	extra.putString("listingId", this.listingId);
				Intent intent = new Intent(ListingsPhotoActivity.this,ShowPictureAndSetCaptionActivity.class);
				intent.putExtras(extra);
				startActivityForResult(intent, 5);
            }
            
        }
		
		//Activity拍照并且加上说明和照片成功返回时
		else if (requestCode == 5)
		{
			if (resultCode == 10)		// ShowPictureAndSetCaptionActivity.class
			{
				// Copied element by element before the clear below, so the old entries survive for
				// comparison.
				listPhotoPOOld = new ArrayList<PhotoPO>();
				for(int i = 0; i <listPhotoPO.size(); i++)
				{
					listPhotoPOOld.add(listPhotoPO.get(i));
				}
				times = 5;
				// Both lists are emptied so that the reload replaces their contents instead of
				// appending.
				listBitMap.clear();
				listPhotoPO.clear();				
				Bundle extra = data.getExtras();
				//通过Intent传递
				listingId = extra.getString("listingId");
				caption = extra.getString("caption");
				byte[] bytes = extra.getByteArray("bytes");
				// The uploaded image becomes the displayed bitmap, and onPostExecute caches it
				// under the new photo's URL. An empty byte array gives null, which setPictureSize
				// reports in a dialog.
				bmp = Bytes2Bimap(bytes);
				// The load is asynchronous, so the notify below shows the cleared strip until the
				// download finishes.
				getPhotoInformation();
				galleryAdapter.notifyDataSetChanged();
				textViewPageTitle.setText(caption);
				setPictureSize();
				//提示终于上传了一张照片阿
				Toast.makeText(ListingsPhotoActivity.this, "Successfully Upload the Photo", Toast.LENGTH_LONG).show();
			}
		}
		
		else if (requestCode == 10)
		{
			if(resultCode == RESULT_OK)
			{
	                Uri selectedImage = data.getData();
	                String[] filePathColumn = { MediaStore.Images.Media.DATA };
	 
	                Cursor cursor = getContentResolver().query(selectedImage,
	                        filePathColumn, null, null, null);
	                cursor.moveToFirst();
	 
	                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                String picturePath = cursor.getString(columnIndex);
	                cursor.close();
	 
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                
	                Bundle extra = new Bundle();
	                extra.putString("listingId", this.listingId);
	                
					// The picker's result intent is reused: its target becomes the caption screen
					// and the listing id is added, so that screen gets the same data URI.
					data.setClass(ListingsPhotoActivity.this,ShowPictureAndSetCaptionActivity.class);
	                data.putExtras(extra);
					startActivityForResult(data, 5);
	        }
		}
	}
	
	//判断是否已经储存了图片了
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		// Stores the tapped photo's position, type, url and caption in fields that
		// retrieveBigPhoto and beginToDelete read later.
		positionClick = position;
		URL=listPhotoPO.get(position).getThumbnailUrl();
		type = listPhotoPO.get(position).getType();
		this.url = listPhotoPO.get(position).getUrl();
		this.caption = listPhotoPO.get(position).getCaption();
		
		String storeAlready = "false";
		
		
		// Exceptions inside this cache lookup are swallowed. Every entry whose map holds this url
		// sets bmp and redraws, so with duplicates the last match wins.
		for(int i = 0; i < listStoreMap.size(); i++)
		{
			try
			{
				if(listStoreMap.get(i).get(this.url) != null )
				{
					bmp = listStoreMap.get(i).get(this.url);
					setPictureSize();
					storeAlready = "true";
				}
			}
			catch(Exception E)
			{}
		}
		
		if(storeAlready == "false")
		{
			// On a cache miss the image is downloaded on a worker thread, and finishResizePhoto
			// shows it and caches it.
			startRetriveBigPhoto();
		}
		
		textViewPageTitle.setText(caption);
	}
	
	private void startRetriveBigPhoto()
	{
         // Downloads on a new thread; the progress dialog shown next is hidden by
         // finishResizePhoto.
         showPhoto = new Runnable(){
            public void run(){
               retrieveBigPhoto();
            }
         };

         Thread thread =  new Thread(null, showPhoto, "MagentBackground");
         thread.start();
         showProgressDialog();
	}
	
	/**
	 * Runs on the UI thread after the download. It stores bmp under the current url even when bmp
	 * is null; a null value fails the cache lookup's != null test, so it is never reused.
	 */
	public Runnable finishResizePhoto = new Runnable(){
        public void run() 
        {
            setPictureSize();
            galleryAdapter.notifyDataSetChanged();
            hideProgressDialog();
            storeDataInList();
        }
        
        private void storeDataInList()
        {
        	HashMap<String, Bitmap> storeMap = new HashMap<String, Bitmap>();
        	storeMap.put(ListingsPhotoActivity.this.url, bmp);
        	listStoreMap.add(storeMap);
        	listURL.add(ListingsPhotoActivity.this.url);
        }
        
    };
	
	private void retrieveBigPhoto()
	{
		try
		{
			// Uses the same type rule as the thumbnails but with the full-size url. Any other
			// type, or any exception, yields null.
			if (type.equals(""))
			{
				bmp = ImageUtil.getBitmapFromURL(url);
			}
			else if (type.equals("U"))
			{	
				bmp = ImageUtil.getBitmapFromURL(PackageUtil.getBaseUrl(this) + this.url);
			}
			else
			{
				bmp = null;
			}
		}
		catch (Exception e)
		{
			bmp = null;
			e.printStackTrace();
		}
		
        runOnUiThread(finishResizePhoto);
	}
	
	private void setPictureSize()
	{
		// A null bitmap produces an error dialog. Otherwise the layout is chosen by comparing the
		// display's width and height.
		if (bmp == null)
		{
			new AlertDialog.Builder(this)
					.setMessage("Problem retrieving photo, please try again")
					.setNeutralButton(R.string.ok, null).show();
		}
		else
		{
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
			
			if (screenWidth > screenHeight)
			{
				setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
			}
			
			else
			{
				setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
			}

		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// bmp must already be set before a rotation.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setSizeAccordingWidthAndHeightWhenScreenIsLandscape();
		}
		
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setSizeAccordingWidthAndHeightWhenScreenIsPortrait();
		}
		
	}
	
	private void setSizeAccordingWidthAndHeightWhenScreenIsLandscape()
	{
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		Bitmap bmTemp;
		Matrix matrix;
		// For a tall image, x is stretched by the screen and image aspect ratios. Example: a
		// 800x480 screen and a 300x600 image give y = 480/600 = 0.8 and x = (480/800)*600/300*0.8
		// = 0.96, so bmTemp is 288x480.
		float width = (float) bmp.getWidth();
		float height = (float) bmp.getHeight();
		
		// 如果图片宽度小于高度
		if (width < height)
		{
			float y = (float) screenHeight / height;
			float x = ((float) screenHeight / (float) screenWidth) * height / width * y;
			matrix = new Matrix();
			matrix.postScale(x, y);
			bmTemp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
		}

		// 如果图片宽度大于高度
		else
		{
			float x = (float) screenWidth / width;
			float y = (float) screenHeight / height;
			matrix = new Matrix();
			matrix.postScale(x, y);
			bmTemp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
		}
		
		imageSwitcher.setImageBitmap(bmp);
	}
	
	private void setSizeAccordingWidthAndHeightWhenScreenIsPortrait()
	{
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		Bitmap bmTemp;
		Matrix matrix;
		// For a wide image, y is stretched symmetrically. Example: a 480x800 screen and a 600x300
		// image give x = 0.8 and y = (480/800)*600/300*0.8 = 0.96, so bmTemp is 480x288.
		float width = (float) bmp.getWidth();
		float height = (float) bmp.getHeight();
		
		// 如果图片宽度小于高度
		if (width < height)
		{
			float x = (float) screenWidth / width;
			float y = (float) screenHeight / height;
			matrix = new Matrix();
			matrix.postScale(x, y);
			bmTemp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
		}
		
		// 如果图片宽度大于高度
		else
		{
			float x = (float) screenWidth / width;
			float y = ((float) screenWidth / (float) screenHeight) * width / height * x;
			matrix = new Matrix();
			matrix.postScale(x, y);
			bmTemp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		
		imageSwitcher.setImageBitmap(bmp);
	}
	
	private Bitmap Bytes2Bimap(byte[] b)
	{
		// An empty array returns null; undecodable bytes also give null from decodeByteArray.
		if (b.length != 0)
		{
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else
		{
			return null;
		}
	}
	
	//删除选中的图片
	private void startDeletePhoto()
	{
		// Runs beginToDelete on a worker thread; finishRunDeletePhoto hides the progress dialog.
		this.DeletePhoto = new Runnable(){
            public void run(){
            	ListingsPhotoActivity.this.beginToDelete();
            }
         };
         
         Thread thread =  new Thread(null, this.DeletePhoto, "MagentoBackground");
         thread.start();
         this.showProgressDialog();
	}
	 
	//delete the photo from gallery
	private void beginToDelete()
	{
		try
		{
		      String Uri =  PackageUtil.getBaseUrl(this)
					+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		      
			  Map<String, String> parameterMap = new HashMap<String, String>();	
			  parameterMap.put("action", ACTION_AGENT_CONNECT_DELETE_SRX_PHOTO);
			  // The id, url and index are read before the blocking post, and the index is held in
			  // a final copy, so the UI-thread removal uses the photo that was actually sent.
			  String photoId = listPhotoPO.get(positionClick).getId();
			  final String photoUrl = listPhotoPO.get(positionClick).getUrl();
			  final int position = positionClick;
			  parameterMap.put(ITEM_LISTING_ID, this.listingId);
			  parameterMap.put(ITEM_PHOTO_ID, photoId);
			  
			  JSONObject object = JSONHTTPPoster.doPost(this, Uri, parameterMap);
			  errorMsg = null;
			  
			  try
		      {
		    	  // If the response has no "Error" key, getString throws, errorMsg stays null, and
		    	  // the delete counts as successful.
		    	  errorMsg = object.getString("Error");
		      }
		      catch(Exception E)
		      {

		      }
		      
		      // The local lists are trimmed on the UI thread, and only when the server reported no error.
		      runOnUiThread(new Runnable()
		      {
		      public void run()
		      {
		      if (!StringUtil.isNullOrEmpty(errorMsg))
		      {
		      	return;
		      }
		      listPhotoPO.remove(position);
		      listBitMap.remove(position);
		      
		        // Drops the cached full-size images stored under the deleted photo's URL.
		        for(int i = 0; i < listStoreMap.size(); i++)
		        {
		        	if (listStoreMap.get(i).get(photoUrl) != null)
	        		{
	        			listStoreMap.remove(i);
	        		}
		        }
		   
		      }
		      });
		   // Posted after the trimming runnable, so the UI thread trims the lists before the strip
		   // is refreshed.
		   runOnUiThread(finishRunDeletePhoto);
		}
		catch (Exception e)
		{
			this.runOnUiThread(new ExceptionHandler(this, e));
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Runs on the UI thread after a delete. It shows errorMsg in an alert if set, and otherwise
	 * shows the success toast through printToast.
	 */
	private Runnable finishRunDeletePhoto = new Runnable(){
        public void run() 
        {
        	ListingsPhotoActivity.this.hideProgressDialog();
        	ListingsPhotoActivity.this.galleryAdapter.notifyDataSetChanged();
        	ListingsPhotoActivity.this.imageSwitcher.setBackgroundColor(Color.BLACK);
        	
        	if(!StringUtil.isNullOrEmpty(errorMsg))
        	{
        		ListingsPhotoActivity.this.showAlertDialog(getString(R.string.app_name), errorMsg);
        	}
        	else
        	{
        		Message msg = printToast.obtainMessage();
 	           	msg.obj = "successfully";
 	           	printToast.sendMessage(msg);
        	}
        }
        
    };
    
    /**
     * Downloads thumbnails off the UI thread, then decides on the UI thread which photo to show.
     */
    private class DownloadImageTask extends AsyncTask<List<PhotoPO>, Void, Void> {
        protected Void doInBackground(List<PhotoPO>... photoList) {
            List<PhotoPO> list = photoList[0];
            populatePhotoInfo(list);
            return null;
        }
        
        protected void onPostExecute(Void result) {
        	galleryAdapter.notifyDataSetChanged();
    		hideProgressDialog();
    		
    		// After the first load, shows the first photo and raises times so that later loads
    		// don't display it automatically.
    		if(times == 0 && !listPhotoPO.isEmpty())
    		{
        		type = listPhotoPO.get(0).getType();
        		url = listPhotoPO.get(0).getUrl();
        		caption = listPhotoPO.get(0).getCaption();
        		textViewPageTitle.setText(caption);
        		startRetriveBigPhoto();
    			times++;
    		}
    		else if(times == 5)
    		{
    			// Compares ids index by index up to the old size and caches bmp under each changed
    			// URL. Then the entry at the old size, the appended upload, is selected and
    			// cached. Example: 3 old and 4 new photos select index 3.
    			for(int i = 0; i < listPhotoPOOld.size(); i++)
    			{
    				if(!listPhotoPOOld.get(i).getId().equals(listPhotoPO.get(i).getId()))
    				{
    					gallery.setSelection(i);
    					url = listPhotoPO.get(i).getUrl();
    					HashMap<String, Bitmap> storeMap = new HashMap<String, Bitmap>();
    					storeMap.put(url, bmp);
    					listStoreMap.add(storeMap);
    					listURL.add(url);
    				}
    				
    			}
    			gallery.setSelection(listPhotoPOOld.size());
    			url = listPhotoPO.get(listPhotoPOOld.size()).getUrl();
				HashMap<String, Bitmap> storeMap = new HashMap<String, Bitmap>();
				storeMap.put(url, bmp);
				listStoreMap.add(storeMap);
				listURL.add(url);
    		}
        }
    }
}
