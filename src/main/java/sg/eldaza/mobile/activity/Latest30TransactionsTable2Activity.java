/*
 * Shows a list of property transactions passed in as JSON in the launching intent, and can export
 * the same list as a CSV file that is then handed to any app able to view text/csv. setViews
 * relies on the list and the isHdb/isSale flags that getParametersFromIntent fills in, and it
 * binds the list to the inner adapter. Those flags choose which extra column each row shows and
 * which header the export uses. The download button either writes the file at once or asks for
 * storage permission, and request code 512 links the permission result and the return from
 * settings back to that flow.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.common.PermissionUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.TransactionPO;

public class Latest30TransactionsTable2Activity extends BaseActivity {
 /**
  * Stays null when the "transactions" extra is missing, because Gson returns null for null JSON,
  * so every use of it checks for null first.
  */
 private List<TransactionPO> transactions;
    private boolean isHdb, isSale;
    private ListView listViewTransactions ;

    @Override
    int getRootLayout() {
        return R.layout.activity_latest30_transactions_table2;
    }

    @Override
    void getParametersFromIntent() {
        Type collectionType = new TypeToken<List<TransactionPO>>() {
        }.getType();
        // The TypeToken carries the generic element type, so Gson builds TransactionPO objects
        // rather than generic maps.
        transactions = new Gson().fromJson(getIntent().getStringExtra("transactions"), collectionType);
        // A missing flag defaults to false, which picks the non-HDB, non-sale layout.
        isHdb =  getIntent().getBooleanExtra("isHdb",false);
        isSale = getIntent().getBooleanExtra("isSale",false);

    }

    @Override
    void setViews() {
         ImageView  backButton  = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        ImageView btnDownload = (ImageView) findViewById(R.id.imgViewDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission the export runs now; otherwise the request is made and the
                // export resumes from onRequestPermissionsResult once permission is granted.
                if(PermissionUtil.PermissionGrantedForStorage(Latest30TransactionsTable2Activity.this)){
                    generate30DaysTransactionsList();
                }else{
                    PermissionUtil.requestStoragePermission(Latest30TransactionsTable2Activity.this);
                }

            }
        });
        listViewTransactions = (ListView) findViewById(R.id.listViewLatestTransactions);
        // Without a list no adapter is set, so the list view stays empty.
        if (transactions != null) {
            // The adapter is an inner class and reads isSale and isHdb straight from this
            // activity's fields.
            latest30TransactionsAdapter adapter = new latest30TransactionsAdapter(this, transactions, isSale);
            listViewTransactions.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes one header row plus one numbered row per transaction to a fixed file name in the
     * external storage root. FileWriter without append truncates, so each export replaces the last
     * one. A null list still produces a file, empty because writeAll gets no rows.
     */
    public void generate30DaysTransactionsList(){
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = "Latest30DaysTransactions.csv";
        String filePath = baseDir + File.separator + fileName;
        File f = new File(filePath );
        CSVWriter writer = null;

        try {
            writer = new CSVWriter(new FileWriter(f));
            List<String[]> data = new ArrayList<String[]>();

            if (transactions != null) {
                if (isHdb) {
                    data.add(new String[]{"No", "Address", "Price", "PSF", "Lease Commerce", "Date", "Size"});
                    // Row numbers are 1-based and follow the list order.
                    int count=1;
                    for (TransactionPO po : transactions) {

                        // Thousands separators are removed, so "1,250,000" becomes "1250000" and
                        // reads as a number in a spreadsheet. Null or empty becomes "".
                        String price = StringUtil.isNullOrEmpty(po.getPrice()) ? "" : po.getPrice().replace(",", "");
                        String psf = StringUtil.isNullOrEmpty(po.getPsf()) ? "" : po.getPsf().replace(",", "");

                        data.add(new String[]{String.valueOf(count), po.getAddress(), price,
                                psf,
                                po.getLeaseCommence(),
                                po.getDateSold(), po.getSize()});
                        count++;
                    }
                } else {
                    // Same layout as the HDB branch, except the fifth column holds the type of
                    // sale instead of the lease year.
                    data.add(new String[]{"No","Address", "Price", "PSF", "Type Of Sale", "Date", "Size"});
                    int count=1;
                    for (TransactionPO po : transactions) {

                        String price = StringUtil.isNullOrEmpty(po.getPrice()) ? "" : po.getPrice().replace(",", "");
                        String psf = StringUtil.isNullOrEmpty(po.getPsf()) ? "" : po.getPsf().replace(",", "");

                        data.add(new String[]{String.valueOf(count), po.getAddress(), price, psf, po.getTypeOfSale(),
                                po.getDateSold(), po.getSize()});
                        count++;
                    }
                }
            }

            // The writer is closed before the viewer is launched, so the file is flushed and
            // complete when another app opens it.
            writer.writeAll(data);
            writer.close();

            Intent generic = new Intent();
            generic.setAction(Intent.ACTION_VIEW);
            generic.setDataAndType(Uri.fromFile(f), "text/csv");
            try {
                startActivity(generic);
            }catch(ActivityNotFoundException e){
                Toast.makeText(this , "Sorry, couldn't find anything to open ", Toast.LENGTH_SHORT).show();

            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this , "Sorry, the file could not be generated", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 512 is handled here. Every code, 512 included, is also passed on to super.
        switch (requestCode) {
            case 512:
                if(PermissionUtil.checkPermissionGrantedForStorage(permissions,grantResults)){
                    generate30DaysTransactionsList();
                }else {
                    // After a denial the user is asked about allowing storage permission, and 512
                    // is passed so the return is recognised in onActivityResult.
                    PermissionUtil.showPermissionSettingYesNO(this,
                            "Without Storage Permission, file cannot be generated.Do you want to allow storage permission?",512);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Coming back with code 512 only prompts the user to tap download again. Permission is not
        // rechecked and the export is not started from here.
        if( requestCode == 512){
            UIUtil.getAlertDialog(this,"Agent Connect","Please try to generate again").show();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

private class latest30TransactionsAdapter extends BaseAdapter {
    List<TransactionPO> latestTransactionsPo;
    Context applicationContext ;

    /**
     * Keeps the list and the context used to inflate rows.
     */
    public latest30TransactionsAdapter(Context appContext,List<TransactionPO> transactionPOs,Boolean isSale){
        this.latestTransactionsPo = transactionPOs;
        this.applicationContext = appContext;
    }
        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is never called and the list is never
            // indexed.
            return latestTransactionsPo== null? 0 : latestTransactionsPo.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and only inflated when none is supplied. The lease/type
            // view is not set when both flags are false.
            if(convertView== null){
                convertView = View.inflate(applicationContext,R.layout.latest_30_transactions_row,null);
            }
            TextView textViewSrx  = (TextView) convertView.findViewById(R.id.textViewSrxLogo);
            TextView textViewAddress  = (TextView) convertView.findViewById(R.id.textViewAddress);
            TextView textViewPrice  = (TextView) convertView.findViewById(R.id.textViewPrice);
            TextView textViewSize  = (TextView) convertView.findViewById(R.id.textViewSize);
            TextView textViewDate  = (TextView) convertView.findViewById(R.id.textViewDate);
            TextView textViewLeaseTerm  = (TextView) convertView.findViewById(R.id.textViewLeaseTerm);
            TransactionPO po = latestTransactionsPo.get(position);


            textViewAddress.setText(po.getAddress());
            // Combines price and PSF, for example price "500,000" and psf "450" give
            // "500,000(450)". An empty price leaves just "(450)".
            String priceAndpsf = "";
            if (!StringUtil.isNullOrEmpty(po.getPrice()))
               priceAndpsf = po.getPrice();
            if (!StringUtil.isNullOrEmpty(po.getPsf())) {
                priceAndpsf += ("("+ po.getPsf() + ")" );
            }
            // "SRX" shows for any non-empty source other than "PUBLIC", compared
            // case-insensitively.
            if(!StringUtil.isNullOrEmpty(po.getSource()) && !po.getSource().equalsIgnoreCase("PUBLIC")){
                textViewSrx.setText("SRX");
            }else{
                textViewSrx.setText("");
            }
                textViewPrice.setText(priceAndpsf);
                textViewSize.setText(po.getSize());
                textViewDate.setText(po.getDateSold());
            // Sale with HDB shows the lease year and its age, sale without HDB shows the type of
            // sale, and non-sale with HDB shows the lease label plus the age.
            if(isSale){
                if (isHdb) {
                    String leaseCommerce = po.getLeaseCommence();
                    // A value of "0" is treated like an empty one. The age is the current year
                    // minus the lease year, so a lease 30 years back shows "<year> (30 " followed
                    // by the yrs string and ")".
                    if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(leaseCommerce) && !leaseCommerce.equalsIgnoreCase("0"))
                        textViewLeaseTerm.setText(leaseCommerce + " (" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseCommerce)) + " " + getString(R.string.yrs) + ")");
                    else
                        textViewLeaseTerm.setText("");
                }else{
                    textViewLeaseTerm.setText(po.getTypeOfSale());
                }

            }else{
                if (isHdb ) {
                        String leaseCommerce = po.getLeaseCommence();
                        if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(leaseCommerce) && !leaseCommerce.equalsIgnoreCase("0"))
                            textViewLeaseTerm.setText(getString(R.string.lease1stCapital) + " " + leaseCommerce + " (" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(leaseCommerce)) +" "+ getString(R.string.yrs) + ")");
                        else
                            textViewLeaseTerm.setText("");
                    }
            }
            return convertView;
        }
    }
}
