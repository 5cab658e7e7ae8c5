/*
 * Shows a paged list of the user's past print classified requests, loaded from the server, and
 * lets the user pick one to repost through a create screen. The intent's fromType sets the mode.
 * "VERIFIEDTRANSACTION" asks for transacted requests, and its rows open the sold/rented create
 * screen with the extra sale tag attached. "OTHER" asks for non-transacted requests, and its rows
 * open the print classified create screen. The first load replaces the shared
 * requestsVerifiedTransactions list, each load-more appends to it, and the section adapters read
 * that same list, so a refresh only needs to notify them.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ExtraSalesTagPO;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SoldPrintClassifideListingPickerActivity extends BaseActivity
 {
  /**
   * fromType value for the mode that requests transacted listings and books sold ads from them.
   */
  public static final String SRX_VERIFICATION_LISTING = "VERIFIEDTRANSACTION";
  /**
   * fromType value for the mode that requests non-transacted listings and copies them.
   */
  public static final String SRX_OTHER_LISTING = "OTHER";
 
  private ImageView imageView_backButton;
 
  private ListView listViewsrxVerifiedTransactions;
  
  private MultiSectionsAdapter2 adapterPast;

  /**
   * Maps a publication key to its display label; rows look labels up here, so it must be filled
   * before rows bind.
   */
  private final Map<String, String> publications = new HashMap<String, String>();

  /**
   * Shared by reference with the section title and row adapters, so it is changed in place and
   * never reassigned.
   */
  private final List<PcRequestPO> requestsVerifiedTransactions = new ArrayList<PcRequestPO>();

  /**
   * Offset sent as "start"; each load-more adds 10 to match pagination "10", so after two
   * load-mores the request asks for start=20, itemsPerPage=10.
   */
  private int startIndex = 0;
  private String pagination = "10";
  /**
   * Read by LoadMoreAdapter to choose its label: loadMore text while false, allLoaded text when
   * true.
   */
  private boolean isPastAllLoaded = false;

  /**
   * Created in setViews; the row adapters create one lazily if it is still null.
   */
  ImageLoader imageLoader;
  /**
   * Compared against the two constants above to pick the transacted filter, the section adapter
   * and the tag-parsing branch; it stays null when the intent carries no "fromType" extra.
   */
  private String fromType;
  /**
   * Filled from the latest response; row click handlers read it when they fire, so they always use
   * the most recently loaded tag.
   */
  ExtraSaleTag extraSale= new ExtraSaleTag();
  @Override
  int getRootLayout()
   {
    return R.layout.sold_print_classified_layout;
  }

  @Override
  void getParametersFromIntent()
   {
    final Intent intent = getIntent();
    final Bundle extras = intent.getExtras();
    if(extras != null)
     {
      if(extras.containsKey("fromType"))
        fromType = extras.getString("fromType");
    }
  }

  @Override
  void setViews()
   {
    // Images load under the "listing" name; the row adapters only build their own loader when this
    // one is null.
    imageLoader = new ImageLoader(this, "listing");

    imageView_backButton = (ImageView)findViewById(R.id.imageView_back);
    imageView_backButton.setOnClickListener(new View.OnClickListener()
     {

      @Override
      public void onClick(View v)
       {
        // The caller sees RESULT_CANCELED before this screen leaves.
        setResult(RESULT_CANCELED);
        onBackPressed();
      }
    });

    // The list is cast to LoadMoreListView so it can take a load-more listener; the layout must
    // declare that widget type or the cast throws.
    listViewsrxVerifiedTransactions = (ListView)findViewById(R.id.listView_srxVerifiedTransactions);
    
    ((LoadMoreListView)listViewsrxVerifiedTransactions).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
          // The offset is advanced before the request because generateParameters reads startIndex
          // when the request is built.
          startIndex += 10;
          // Load-more appends to the existing list, while the initial load below replaces it.
          loadVerifiedTransactions(new LoadVerifiedTransactionListener()
           {
          
            @Override
            public void afterDataLoaded(List<PcRequestPO> past)
             {
              if(past != null)
                requestsVerifiedTransactions.addAll(past);
              ((LoadMoreListView)listViewsrxVerifiedTransactions).onLoadMoreComplete();

              refreshVerifiedTransactions();                
            }
          }, false);
        }
      });
    // Publication labels are loaded before the first request so rows never bind against an empty
    // map.
    initializeModels();
    // The initial load runs with startIndex still 0.
    loadVerifiedTransactions(new LoadVerifiedTransactionListener()
     {
     
      @Override
      public void afterDataLoaded(List<PcRequestPO> past)
       {        
        // Clearing first makes the initial result replace the list instead of adding to it.
        requestsVerifiedTransactions.clear();
        if(past != null)
          requestsVerifiedTransactions.addAll(past);

        refreshVerifiedTransactions();
      }
    }, false);
  }

  /**
   * Builds the sectioned adapter on the first call only, with one titled section chosen by
   * fromType. Later calls just notify, because both section adapters already point at
   * requestsVerifiedTransactions. If fromType matches neither constant, the adapter is attached
   * with no section.
   */
  private void refreshVerifiedTransactions()
  {    
    listViewsrxVerifiedTransactions.setVisibility(View.VISIBLE);
    
    if(adapterPast == null)
    {
      adapterPast = new MultiSectionsAdapter2(this);
      if(fromType.equals(SRX_VERIFICATION_LISTING))
      { 
        
        // The same list feeds both the title count and the rows, so they stay consistent after
        // each notify.
        adapterPast.updateOrAddSection("verifiedtransaction", new SectionTitleAdapter(this, getString(R.string.srxVerifiedTransactions), requestsVerifiedTransactions), true, new VerifiedTransactionAdapter(this, requestsVerifiedTransactions));
        
      }
      else if(fromType.equals(SRX_OTHER_LISTING))
        adapterPast.updateOrAddSection("past", new SectionTitleAdapter(this, getString(R.string.rebookPastPrintClassified), requestsVerifiedTransactions), true, new OthersAdapter(this, requestsVerifiedTransactions));
      
      listViewsrxVerifiedTransactions.setAdapter(adapterPast);  
      adapterPast.notifyDataSetChanged();
    }    
    adapterPast.notifyDataSetChanged();
  }
  
  /**
   * Sends generateParameters() to the cobroke endpoint under the base URL. The response's
   * "requests" is parsed as a map of key to request list, the extraSaleTag array is read into
   * extraSale, and only the "A" list is passed to the callback. That value is null when the map
   * has no "A" key, and both callbacks check for null.
   */
  private void loadVerifiedTransactions(final LoadVerifiedTransactionListener callback, boolean isLoadMore)
  {
    new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", generateParameters(), "requests", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
     {
      
      @Override
      public void handleResponse(JSONObject json)
        throws Exception
       {        
       
        // The TypeToken keeps the generic type, so Gson builds List<PcRequestPO> values rather
        // than raw maps; {"A":[...]} gives a single entry.
        final Map<String, List<PcRequestPO>> mapRequests = new Gson().fromJson(json.getString("requests"),new TypeToken<Map<String, List<PcRequestPO>>>(){}.getType());
        // Only the last extra sale tag in the response is kept
        if(fromType.equals(SoldPrintClassifideListingPickerActivity.SRX_VERIFICATION_LISTING))
        {
        
          // getJSONArray and each getString throw if the key is missing; handleResponse declares
          // throws Exception, so the error goes to the task and the callback is never reached.
          JSONArray jsonExtraSaleTags = json.getJSONArray("extraSaleTag");  
        
          for (int i = 0; i < jsonExtraSaleTags.length(); i++) 
           {
            JSONObject j = jsonExtraSaleTags.getJSONObject(i);
            extraSale.id = j.getString("id");
            extraSale.type = j.getString("type");
            extraSale.url =j.getString("url");
            extraSale.userSubmitted =j.getString("userSubmitted");
           }     
       
        }
        else if(fromType.equals(SoldPrintClassifideListingPickerActivity.SRX_OTHER_LISTING))
        {
       
          JSONArray jsonExtraSaleTags = json.getJSONArray("extraSaleTag");  
       
          for (int i = 0; i < jsonExtraSaleTags.length(); i++) 
          {
          
            JSONObject j = jsonExtraSaleTags.getJSONObject(i);
            extraSale.id = j.getString("id");
            extraSale.type = j.getString("type");
            extraSale.url =j.getString("url");
            extraSale.userSubmitted =j.getString("userSubmitted");
          }     
        }
        System.out.println("url extra Sale Tag "+extraSale.url);
      
        // Keys other than "A" in the parsed map are ignored.
        callback.afterDataLoaded(mapRequests.get("A"));
      }
    }
        ).setCloseWhenError(false).execute();
  }

  /**
   * The first verified load sends action=getPastPcRequestsByUserId, start=0, itemsPerPage=10,
   * transacted=Y; any fromType other than VERIFIEDTRANSACTION sends transacted=N.
   */
  private Map<String, String> generateParameters()
   {
    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("action", "getPastPcRequestsByUserId");
    parameters.put("start", String.valueOf(startIndex));
    parameters.put("itemsPerPage", pagination);
    if(fromType.equals(SoldPrintClassifideListingPickerActivity.SRX_VERIFICATION_LISTING))
      parameters.put("transacted", "Y");
    else
      parameters.put("transacted", "N");
    return parameters;
  }


  private interface LoadPastListener
   {
    void afterDataLoaded(List<PcRequestPO> past);
  }

  /**
   * Receives one parsed page, which may be null, when the response arrives.
   */
  private interface LoadVerifiedTransactionListener
  {
    void afterDataLoaded(List<PcRequestPO> past);
  }

  
  /**
   * Pairs the two resource arrays by index, so the label array needs at least as many entries as
   * the key array or the loop throws. If a key appears twice, HashMap.put keeps the later label.
   */
  public void initializeModels()
   {
    final String[] publicationKeys = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
    final String[] publicationLabels = getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel);
    final int length = publicationKeys.length;

    for(int n = 0; n < length; n++)
      publications.put(publicationKeys[n], publicationLabels[n]);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
    System.out.println("requestCode "+requestCode+"responde code "+resultCode);
    // Every row launches its create screen with request code 5. A RESULT_OK from there closes this
    // picker as well; any other result leaves it open.
    if(requestCode == 5)
    {
      if(resultCode == RESULT_OK)
       {
        finish();
      }
    }
  }
 
  /**
   * Footer adapter with a single row. Its text and enabled state follow isPastAllLoaded, and a tap
   * calls the subclass's loadMore.
   */
  private abstract class LoadMoreAdapter extends SimpleBaseAdapter
   {
    private Context context;

    public LoadMoreAdapter(Context context)
     {
      this.context = context;
    }

    @Override
    public int getCount()
     {
      return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
     {
      if(convertView == null)
        convertView = View.inflate(context, R.layout.view_print_classifieds_row_load_more, null);

      final TextView textViewLoadMore = (TextView)convertView.findViewById(R.id.textView_loadMore);
      // The listener is set again on every bind, so a recycled view always calls this adapter's
      // loadMore.
      textViewLoadMore.setOnClickListener(new View.OnClickListener()
       {
        @Override
        public void onClick(View v)
         {
          loadMore();
        }
      });

      if(!isPastAllLoaded)
       {
        textViewLoadMore.setEnabled(true);
        textViewLoadMore.setText(R.string.loadMore);
      }
      else
       {
        textViewLoadMore.setEnabled(false);
        textViewLoadMore.setText(R.string.allLoaded);
      }

      return convertView;
    }

    abstract void loadMore();
  }

  /**
   * Single header row that shows the list size before the title, so 3 requests with title T
   * displays " (3) T". The size is read at bind time, so it follows the shared list after each
   * notify.
   */
  private class SectionTitleAdapter extends SimpleBaseAdapter
   {
    private Context context;
    private String title;
    private List<PcRequestPO> requests;

    public SectionTitleAdapter(Context context, String title, List<PcRequestPO> requests)
     {
      this.context = context;
      this.title = title;
      this.requests = requests;
    }

    @Override
    public int getCount()
     {
      return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
     {
      if(convertView == null)
        convertView = View.inflate(context, R.layout.simplesectiontitle_new_style_dark, null);

      final TextView textViewRow = (TextView)convertView.findViewById(R.id.textView_row);
      textViewRow.setText(" (" + (requests == null ? 0 : requests.size()) + ") " + title);

      return convertView;
    }
  }

  /**
   * Rows for the "OTHER" mode. The Copy button and a tap on the whole row both open
   * CreatePrintClassifiedsActivity for the request at that position.
   */
  private class OthersAdapter extends SimpleBaseAdapter
   {
    private Context context;
    private List<PcRequestPO> requests;
    

    public OthersAdapter(Context context, List<PcRequestPO> requests)
    {
      this.context = context;
      this.requests = requests;
  
    }

    @Override
    public int getCount()
     {
      return requests == null ? 0 : requests.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
     {
      if(convertView == null)
        convertView = View.inflate(context, R.layout.view_print_classifieds_row_active, null);
      // Positions index the shared list directly, so getCount and this lookup must see the same
      // list.
      final PcRequestPO request = requests.get(position);
	  System.out.println("request finalize imageurol "+request.getFinalizedImageUrl());
      final ImageView imageViewPhoto = (ImageView)convertView.findViewById(R.id.imageView_photo);
      
      if(imageLoader== null)
        imageLoader = new ImageLoader(context, "Classified");
      
      imageLoader.DisplayImage(request.getFinalizedImageUrl(),
          imageViewPhoto);
      imageViewPhoto.setOnClickListener(new View.OnClickListener()
       {
        @Override
        public void onClick(View v)
         {
          
        }
      });

      final TextView textViewPublication = (TextView)convertView.findViewById(R.id.textView_publication);      
      // A publication key that is not in the map gives a null label.
      String publicationLabel = publications.get(request.getPublication());
      textViewPublication.setText(publicationLabel);

      final TextView textViewDates = (TextView)convertView.findViewById(R.id.textView_publicationDate);
      String dates = "";
      // Each selected date is parsed as dd-MM-yyyy and shown as yyyy-MM-dd plus the weekday. The
      // first entry is added without a separator because dates is still empty, and later entries
      // are joined with ", ".
      for(final String s : request.getSelectedDates())
       {
        final String dateText = DateUtil.convert(DateUtil.convert(s, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
        if(StringUtil.isNullOrEmpty(dates))
          dates += dateText;
        else
          dates += ", " + dateText;
      }
      textViewDates.setText(dates);

      final TextView textViewStatus = (TextView)convertView.findViewById(R.id.textView_status);
      textViewStatus.setText(R.string.published2);
      
      
      final Button btnCopy = (Button)convertView.findViewById(R.id.btnBookOthers);
      
      btnCopy.setVisibility(View.VISIBLE);
      btnCopy.setText("Copy");
      // The button sends the listing id, ad text, xValue (empty becomes "0") and the tag URL, and
      // starts the screen under request code 5, which onActivityResult watches.
      btnCopy.setOnClickListener(new View.OnClickListener()
      {
       @Override
       public void onClick(View v)
        {           	   
         Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
         intent.putExtra("fromType", "RepostListing");
         intent.putExtra("encryptedListingRefId",request.getMarketingCircleListingPropertyId().toString());
         intent.putExtra("adText", request.getText());
         intent.putExtra("xValue", StringUtil.isNullOrEmpty(request.getxValue())?"0":request.getxValue());
         intent.putExtra("extraSaleTagUrl", extraSale.url);
         startActivityForResult(intent, 5);
       }
      });

      
      convertView.setOnClickListener(null);
      // The row tap sends the same extras as the Copy button, so both paths behave the same.
      convertView.setOnClickListener(new View.OnClickListener()
       {
        @Override
        public void onClick(View v)
         {

          Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreatePrintClassifiedsActivity.class);
          intent.putExtra("fromType", "RepostListing");
          intent.putExtra("encryptedListingRefId",request.getMarketingCircleListingPropertyId().toString());
          intent.putExtra("adText", request.getText());
          intent.putExtra("xValue", StringUtil.isNullOrEmpty(request.getxValue())?"0":request.getxValue());
          intent.putExtra("extraSaleTagUrl", extraSale.url);
          startActivityForResult(intent, 5);
        
        }
      });

      final ImageView imageViewDetail = (ImageView)convertView.findViewById(R.id.imageView_detail);
      imageViewDetail.setVisibility(View.VISIBLE);

      return convertView;
    }
  }

  /**
   * Rows for the "VERIFIEDTRANSACTION" mode. The "Book Sold Ad" button and a tap on the whole row
   * both attach the current extraSale to the request and open
   * CreateSoldRentedPrintClassifiedActivity.
   */
  private class VerifiedTransactionAdapter extends SimpleBaseAdapter
   {
    private Context context;
    private List<PcRequestPO> requests;
    

    public VerifiedTransactionAdapter(Context context, List<PcRequestPO> requests)
    {
      this.context = context;
      this.requests = requests;
  
    }

    @Override
    public int getCount()
     {
      return requests == null ? 0 : requests.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
     {
      if(convertView == null)
        convertView = View.inflate(context, R.layout.view_print_classifieds_row_active, null);
      final PcRequestPO request = requests.get(position);
	  System.out.println("request finalize imageurol "+request.getFinalizedImageUrl());
      final ImageView imageViewPhoto = (ImageView)convertView.findViewById(R.id.imageView_photo);
      
      if(imageLoader== null)
        imageLoader = new ImageLoader(context, "Classified");
      
      imageLoader.DisplayImage(request.getFinalizedImageUrl(),
          imageViewPhoto);
      imageViewPhoto.setOnClickListener(new View.OnClickListener()
       {
        @Override
        public void onClick(View v)
         {
          
        }
      });

      final TextView textViewPublication = (TextView)convertView.findViewById(R.id.textView_publication);      
      String publicationLabel = publications.get(request.getPublication());
      textViewPublication.setText(publicationLabel);

      final TextView textViewDates = (TextView)convertView.findViewById(R.id.textView_publicationDate);
      String dates = "";
      for(final String s : request.getSelectedDates())
       {
        final String dateText = DateUtil.convert(DateUtil.convert(s, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
        if(StringUtil.isNullOrEmpty(dates))
          dates += dateText;
        else
          dates += ", " + dateText;
      }
      textViewDates.setText(dates);

      final TextView textViewStatus = (TextView)convertView.findViewById(R.id.textView_status);
      textViewStatus.setText(R.string.published2);
      
      
      final Button btnCopy = (Button)convertView.findViewById(R.id.btnBookOthers);
      // The label is set on every bind, so a recycled row always shows this mode's text.
      btnCopy.setText("Book Sold Ad");
      btnCopy.setVisibility(View.VISIBLE);
      btnCopy.setOnClickListener(new View.OnClickListener()
      {
       @Override
       public void onClick(View v)
        {           	   
    	 // A new one-element tag list is built from extraSale at click time, and
    	 // setExtraSalesTagPOs sets it on the request object held in the shared list.
    	 List<ExtraSalesTagPO> list = new ArrayList<ExtraSalesTagPO>();
         final ExtraSalesTagPO extraPO = new ExtraSalesTagPO();
         extraPO.setId(extraSale.id);
         extraPO.setType(extraSale.type);
         extraPO.setUrl(extraSale.url);
         extraPO.setUserSubmitted(extraSale.userSubmitted);
         list.add(extraPO);
         request.setExtraSalesTagPOs(list);
         Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreateSoldRentedPrintClassifiedActivity.class);
         intent.putExtra("fromType", "RepostListing");
         // The whole request goes as the "listingPO" extra, so PcRequestPO must be Serializable or
         // Parcelable for putExtra to accept it.
         intent.putExtra("listingPO", request);     
         intent.putExtra("extraSaleTagUrl", extraSale.url);         
         startActivityForResult(intent, 5);
       }
      });

      
      convertView.setOnClickListener(null);
      // The row tap builds the same tag list and extras as the button.
      convertView.setOnClickListener(new View.OnClickListener()
       {
        @Override
        public void onClick(View v)
         {

        	List<ExtraSalesTagPO> list = new ArrayList<ExtraSalesTagPO>();
        	final ExtraSalesTagPO extraPO = new ExtraSalesTagPO();
        	extraPO.setId(extraSale.id);
        	extraPO.setType(extraSale.type);
        	extraPO.setUrl(extraSale.url);
        	extraPO.setUserSubmitted(extraSale.userSubmitted);
        	list.add(extraPO);
        	request.setExtraSalesTagPOs(list);
        	Intent intent = new Intent(SoldPrintClassifideListingPickerActivity.this, CreateSoldRentedPrintClassifiedActivity.class);
        	intent.putExtra("fromType", "RepostListing");
        	intent.putExtra("listingPO", request);   
            intent.putExtra("extraSaleTagUrl", extraSale.url);
        	startActivityForResult(intent, 5);
        }
      });


      final ImageView imageViewDetail = (ImageView)convertView.findViewById(R.id.imageView_detail);
      imageViewDetail.setVisibility(View.VISIBLE);

      return convertView;
    }
  }
  
  /**
   * Holds one tag's fields as strings; each parse overwrites them in place.
   */
  private class ExtraSaleTag
  {
    public String id;
    public String type;
    public String url;
    public String userSubmitted;

  }
}
