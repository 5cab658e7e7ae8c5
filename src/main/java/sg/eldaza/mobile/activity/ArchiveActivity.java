/*
 * Shows the mortgage documents stored for one client portfolio item as a grid of thumbnails and
 * lets the user email them, zipped, to the application's banker. setViews reads the documents from
 * the local database into PhotoAdapter's own list, and shows the send footer only when the
 * intent's application has a banker. Pressing send builds an email intent from the banker and the
 * main applicant, collects the readable files, empties the private zip folder, writes one archive
 * with zip and hands the email to a chooser. The adapter shares the activity's memory cache and
 * view-to-item map with its background thumbnail tasks.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleTask;

public class ArchiveActivity extends BaseActivity {
	
	/**
	 * Comes from the intent and may be null; then the footer is hidden and sendDocsToBanker leaves
	 * recipient, client name and cc empty.
	 */
	ApplicationPO applicationPO;
	/**
	 * Defaults to 0 when the extra is missing; it selects the documents to load and names the zip
	 * file.
	 */
	int clientPortfolioItemId;
	PhotoAdapter archivePhotoAdapter;
	ExpandableHeightGridView gridViewArchive;
	Button btnSendSupportDoc;
    private ImageLoader imageLoader;
	/**
	 * Records which item each ImageView was last bound to, so a thumbnail task that finishes late
	 * can tell whether its view now shows another row. Weak keys let discarded views be collected,
	 * and the map is synchronized because background tasks read it.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	/**
	 * Thumbnails keyed by file path, filled by getView's background tasks and read on later binds.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
    private final static int EMAIL_REQUEST = 15;
    /**
     * Stays empty: PhotoAdapter copies it when constructed, and loaded documents are added to the
     * adapter's own list instead.
     */
    List<ImageItem> ArchiveImagesItems = new ArrayList<ImageItem>();
    /**
     * Kept as a field because sendDocsToBanker later reads each document's url from it.
     */
    private List<MortgageApplicationDocumentPO> documentsList = new ArrayList<MortgageApplicationDocumentPO>();
	
	@Override
	int getRootLayout() {
		return R.layout.activity_archive;
	}
	
	@Override
	void getParametersFromIntent() {
		clientPortfolioItemId = getIntent().getIntExtra("clientPortfolioItemId", 0);
        applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
	}
	
	@Override
	void setViews() {
		
		imageLoader = new ImageLoader(ArchiveActivity.this);
		gridViewArchive=(ExpandableHeightGridView)findViewById(R.id.gridView_archive);
	    btnSendSupportDoc =(Button)findViewById(R.id.btnSendSupportingDocs);
		    btnSendSupportDoc.setOnClickListener(new View.OnClickListener() {											

			@Override
			public void onClick(View v) {
				// An IOException from writing the zip is caught here and reported as an alert
				// instead of ending the activity.
				try {
					sendDocsToBanker();
				} catch (IOException e) {
					e.printStackTrace();
					UIUtil.getAlertDialog(ArchiveActivity.this, "Agent Connect ", "Unable to prepare the documents for sending").show();
				}
			}
		});
		    
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {											
				
			@Override
			public void onClick(View v) {
					onBackPressed();									
			}
				
		});
		// The adapter starts with no items; the documents are appended to its list below and then
		// notifyDataSetChanged refreshes the grid.
		archivePhotoAdapter=new PhotoAdapter(ArchiveImagesItems, ArchiveActivity.this);
		gridViewArchive.setExpanded(true);
		gridViewArchive.setAdapter(archivePhotoAdapter);
		archivePhotoAdapter.notifyDataSetChanged();
		
		MortgageAppDataSource dataSource = new MortgageAppDataSource(ArchiveActivity.this);
		dataSource.open();
		documentsList = dataSource.selectMortgageDocumentsByPortfolioItemId(String.valueOf(clientPortfolioItemId));
		dataSource.close();
		// A null result becomes an empty list so that sendDocsToBanker can iterate it without a
		// null check.
		if(documentsList == null)
			documentsList = new ArrayList<MortgageApplicationDocumentPO>();
		
		if(documentsList != null && documentsList.size() > 0){
			for(MortgageApplicationDocumentPO photo:documentsList){
				// Each stored document becomes a FROM_LIBRARY item whose resource is the
				// document's local path and whose angle is 0, so getView loads its thumbnail from
				// the file.
				ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY,photo.url,photo,0,"",true);
				archivePhotoAdapter.imageItems.add(item);
			}
			archivePhotoAdapter.notifyDataSetChanged();
		}else{
			UIUtil.getAlertDialog(ArchiveActivity.this, "Agent Connect ", "No data to show").show();
		}
		
		// The footer holds the send button, so sending is only offered when the application has a
		// banker.
		if(applicationPO == null){
				findViewById(R.id.layout_footer).setVisibility(View.GONE);
		}else{
				BankerPO banker = applicationPO.mortgageBanker;
				if(banker!=null){
					findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.layout_footer).setVisibility(View.GONE);
				}
		}
	}
	/**
	 * Recipient and greeting come from the banker, and client name and cc address from the
	 * applicants; any of them stays empty when its source is missing.
	 */
	private  void sendDocsToBanker() throws IOException{
    	String receipant = "";
    	String subject = "SRX Mortgage Connect - Send Application Doc";
    	String dearGreeting = "",clientName = "",ccClientEmail = "";
    	
    	if(applicationPO != null){
    		BankerPO bankerPo = applicationPO.mortgageBanker;
    		if(bankerPo != null){
    			if(!StringUtil.isNullOrEmpty(bankerPo.email))
    				receipant = bankerPo.email;
    			
    			if(!StringUtil.isNullOrEmpty(bankerPo.name))
    				dearGreeting = "Dear Mr " + bankerPo.name + ", \n\nPlease find attached application documents for my client ";
    		}
    		
    		if(applicationPO.applicants != null && applicationPO.applicants.size() > 0){
    			// The loop does not stop at the first match, so if several applicants are flagged
    			// as main, the last one is used.
    			for(ApplicantPO applicant : applicationPO.applicants){
    				if(applicant.mainApplicantInd){
    					clientName = applicant.givenName + " " + applicant.surname;
    					ccClientEmail = applicant.email;
    				}
    			}

    			// With no flagged main applicant, the first applicant in the list supplies the
    			// name and cc address.
    			if(StringUtil.isNullOrEmpty(clientName)){
    				ApplicantPO applicantDefault = applicationPO.applicants.get(0);
    				clientName = applicantDefault.givenName + " " + applicantDefault.surname;
    				ccClientEmail = applicantDefault.email;
				}
    		}
    	}
    	
    	// A placeholder greeting is used when there is no banker or the banker has no name.
    	if(StringUtil.isNullOrEmpty(dearGreeting))
    		dearGreeting = "Dear Mr XXXX, \n\nPlease find attached application documents for my client ";
    	
    	String content = dearGreeting + clientName;
    	
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.setType("text/plain");
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{receipant});
	    emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{ccClientEmail});
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
	    
	    ArrayList<Uri> documentUriList = new ArrayList<Uri>();
    	// Only paths that exist and are readable at this moment become URIs; the others are left
    	// out of the archive without a message.
    	for(int i = 0; i < documentsList.size(); i++){
    		MortgageApplicationDocumentPO po = documentsList.get(i);
    		if(!StringUtil.isNullOrEmpty(po.url)){
    			File file = new File(po.url);
    			if(file.exists() && file.canRead()){
    				Uri uri = Uri.fromFile(file);
    				documentUriList.add(uri);
    			}
    		}
    	}
    	
    	if(documentUriList.size() > 0){
    		ContextWrapper cw = new ContextWrapper(ArchiveActivity.this);
			File directory = cw.getDir("mortgage_zip", Context.MODE_PRIVATE);
			if(!directory.exists()){
				directory.mkdirs();
			}
			
			// Clear out archives left over from earlier sends
			if (directory.isDirectory())
			{
			    System.out.println("has Directory ");
			    String[] children = directory.list();
			    for (int i = 0; i < children.length; i++)
			    {
			    	
			    	System.out.println("has Directory "+children[i]);  
			    	new File(directory, children[i]).delete();
			    	
			        
			    }
			}
			
			// For example, portfolio item 42 produces mortgage_42.zip inside the private folder.
			File zipFile = new File(directory.getAbsolutePath(), "mortgage_" + clientPortfolioItemId + ".zip");
			ArchiveActivity.zip(documentUriList, zipFile.getAbsolutePath());
    		
    		// The stream URI is built by appending the archive's absolute path to a content URI
    		// prefix, so the email app reaches the file through that content URI and not through
    		// the private file path.
    		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://sg.eldaza.mobile.activity/"+zipFile.getAbsolutePath()));
    		startActivityForResult(Intent.createChooser(emailIntent, "Pick an Email provider"), EMAIL_REQUEST);
    	}else{
    		UIUtil.getAlertDialog(ArchiveActivity.this, "Agent Connect ", "No data to send").show();
    	}
    }
	
	// Packs the given files into one zip archive, each entry named after its file
	public static void zip(ArrayList<Uri> files, String zipFile) throws IOException {
	    // Files are opened with Uri.getPath, so only file URIs work here; an existing archive at
	    // zipFile is overwritten.
	    final int BUFFER = 8192;
	    BufferedInputStream origin = null;
	    
	    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
	    try {
	      byte data[] = new byte[BUFFER];

	      for (int i = 0; i < files.size(); i++) {
	        Uri uri = files.get(i);
	        FileInputStream fi = new FileInputStream(uri.getPath());
	        origin = new BufferedInputStream(fi, BUFFER);
	        try {
	          // The entry name is the text after the last slash; two files with the same name make
	          // putNextEntry throw a ZipException.
	          ZipEntry entry = new ZipEntry(uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1));
	          
	          out.putNextEntry(entry);
	          int count;

	          // Copies each file in 8192-byte chunks until read returns -1 at end of file.
	          while ((count = origin.read(data, 0, BUFFER)) != -1) {
	            out.write(data, 0, count);
	          }
	        }
	        finally {
	          // Each input is closed even when copying fails, and the outer finally closes the zip
	          // stream, which writes out the archive.
	          origin.close();
	        }
	      }
	    }
	    finally
	    {
	      out.close();
	    }
	  }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Binds document items to grid cells three to a row, sized from the screen width measured once
	 * in the constructor.
	 */
	class PhotoAdapter extends SimpleBaseAdapter{
		/**
		 * These field initializers run before the constructor body, so display and outMetrics are
		 * ready when getMetrics is called.
		 */
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics();
		float cellWidthDp = 0;
		public List<ImageItem> imageItems;
		Context photo_context;
		
		public PhotoAdapter(List<ImageItem> images,Context context){
			photo_context=context;
			imageItems=new ArrayList<ImageItem>();
			imageItems.addAll(images);
			display.getMetrics(outMetrics);
			float density = getResources().getDisplayMetrics().density;
			// For example, a screen 360 dp wide gives (360 - 12) / 3 = 116 dp per cell.
			cellWidthDp = ((outMetrics.widthPixels / density) 
					- 12) / 3;
		}
		
		@Override
		public int getCount() {
			return imageItems==null?0:imageItems.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Layout params are set only on newly inflated views; recycled views keep the size
			// they were given.
			if(convertView==null){
				convertView = View.inflate(ArchiveActivity.this, R.layout.archive_view, null);
				
				Resources r = Resources.getSystem();
				// For example, 116 - 8 = 108 dp becomes 324 px at density 3, and the height is
				// 324 + 108 = 432 px.
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						this.cellWidthDp - 8,
						r.getDisplayMetrics());
				
				AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)px, 
						(int)px + (int)(px/3));
				convertView.setLayoutParams(params);
				
			}
			final ImageItem imageItem=imageItems.get(position);
			final ImageView holder = (ImageView)convertView.findViewById(R.id.imageViewValuationPhoto);
			final TextView textViewFileName = (TextView)convertView.findViewById(R.id.itemName);
			
			if(!StringUtil.isNullOrEmpty(imageItem.resource)){
				File file = new File(imageItem.resource); 
				textViewFileName.setText(file.getName());
			}else{
				textViewFileName.setText("");
			}
			
			
			// The view is mapped to its new item before any loading starts, so a task still
			// running for the view's previous item will not draw on it.
			imageMaps.put(holder, imageItem);
			
			if(imageItem.imageItemType==ImageItemType.FROM_CAMERA||
					imageItem.imageItemType==ImageItemType.FROM_LIBRARY){
				// On a cache hit the bitmap is shown at once; otherwise a background task makes a
				// 145 by 100 dp thumbnail, rotates it by the item's angle and caches it.
				Bitmap bitmap =memoryCache.get(imageItem.resource);
				if(bitmap==null){
					new SimpleTask(ArchiveActivity.this){
						private Bitmap bitmap;

						@Override
						protected void inTask() throws Exception {
							bitmap = ImageUtil.getThumbnailFromFile(
									(int)PackageUtil.dpToPixels(ArchiveActivity.this,145), 
									(int)PackageUtil.dpToPixels(ArchiveActivity.this,100), 
									imageItem.resource);
							bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
							memoryCache.put(imageItem.resource, bitmap);
						}
						
						@Override
						protected void afterTask() throws Exception {
							// The bitmap is set only if the view is still bound to this exact item
							// instance.
							if (holder != null && 
									imageMaps.containsKey(holder) && 
									imageItem == imageMaps.get(holder)) {
								holder.setImageBitmap(bitmap);
							}
						}
					}.setShowProgressBar(false).execute();												
				}else{
					holder.setImageBitmap(bitmap);
				}
			}else if(imageItem.imageItemType==ImageItemType.FROM_RESOURCE){
				// Cancels any pending remote load for this recycled view so it cannot replace the
				// drawable; resource holds a drawable id as a number.
				imageLoader.cancelLoadImage(holder);
				holder.setImageResource(Integer.parseInt(imageItem.resource));
			}else if(imageItem.imageItemType==ImageItemType.FROM_DROPOX){
				// Uses the item's thumbnail address rather than its resource, with spaces escaped
				// as %20.
				imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), holder);
			}else if(imageItem.imageItemType==ImageItemType.FROM_SERVER){
				imageLoader.cancelLoadImage(holder);	
				imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), holder);
			}
			
			return convertView;
		}
		
	}
}
