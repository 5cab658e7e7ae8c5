/*
 * Asks the server for a mortgage report link, then either puts that link in a text email to the
 * application's main applicant or downloads the PDF and opens it in a viewer.
 * downloadProgressReport and downloadReport post to the same cobroke endpoint, and their response
 * handlers pass the returned URL to EmailUtil or to DownloadFile. DownloadFile writes the file,
 * then calls showPdf, which calls viewPdf. DownloadFile and showPdf share the pdf/agentconnect
 * folder on external storage, so the name one writes must be the name the other looks up. A
 * separate routine purges stored mortgage documents and their files two months after they were
 * created.
 */
package sg.eldaza.mobile.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

public class MortageReportUtil {
	/**
	 * Sends action downloadProgressReport with the application ID and treats the server's result
	 * value as the report URL. With sendEmail set, the email goes to the first applicant flagged
	 * as main. If no applicant is flagged, an email is still composed, with an empty recipient and
	 * a placeholder greeting. Without sendEmail, the report is saved under the fixed base name
	 * Mortgage_Progress_Report.
	 */
	public static void downloadProgressReport(final int applicationID, final Context appContext, final ApplicationPO applicationPO, final boolean sendEmail){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "downloadProgressReport");
		parameters.put("applicationId", String.valueOf(applicationID));

		new SimpleRequestResponseTask(appContext, PackageUtil.getBaseUrl(appContext) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// A response without a result key does nothing here: no email, no download and no
				// dialog.
				if (json.has("result")) {
					String urlReport = json.getString("result");
					if(sendEmail){
						boolean findMainApplicant = false;
						for (ApplicantPO applicant : applicationPO.applicants) {
							if (applicant.mainApplicantInd) {
								findMainApplicant = true;
								EmailUtil.sendTextEmail(appContext, applicant.email, "Mortgage Progress Report ", "Dear Mr " + applicant.surname + "\n Please see attached for the latest status of your mortgage financing application with Maybank. \n\n "+urlReport);
								return;
							}
						}
						if(!findMainApplicant){
							EmailUtil.sendTextEmail(appContext, "", "Mortgage Progress Report ", "Dear Mr xxx\n Please see attached for the latest status of your mortgage financing application with Maybank. \n\n "+urlReport);
							return;
						}
					}else{
						DownloadFile(urlReport,"Mortgage_Progress_Report",appContext);
					}
				}
			}
		}).setCheckResponse(true).setCloseWhenError(false).execute();
	}
	
	/**
	 * Same flow as downloadProgressReport, but it adds a reportType parameter and takes the base
	 * file name from the caller. When sendEmail is set and no applicant is flagged as main, the
	 * loop ends and no email is composed.
	 */
	public static void downloadReport(final int applicationID, final String reportType,final  Context appContext, final ApplicationPO applicationPO, final boolean sendEmail,final String fileName){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "downloadReport");
		parameters.put("applicationId", String.valueOf(applicationID));
		parameters.put("reportType", reportType);

		new SimpleRequestResponseTask(appContext, PackageUtil.getBaseUrl(appContext) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				if (json.has("result")) {
					String urlReport = json.getString("result");
					if(sendEmail){
						for (ApplicantPO applicant : applicationPO.applicants) {
							if (applicant.mainApplicantInd) {
								EmailUtil.sendTextEmail(appContext, applicant.email, "Mortgage Progress Report ", "Dear Mr " + applicant.surname + "\n Please click on the link below to see mortgage progress report. \n\n "+urlReport);
								return;
							}
						}
					}else{
					DownloadFile(urlReport,fileName,appContext);
					}
				}
			}
		}).setCheckResponse(true).setCloseWhenError(false).execute();
	}
	
	/**
	 * inTask first empties the pdf/agentconnect folder, so only the latest report stays there. It
	 * names the file as reportFileName, then the current date in dd-MMM-yyyy, then .pdf, and
	 * streams the body into it. afterTask then either opens that file or shows a retry alert.
	 */
	public static void DownloadFile(final String fileURL, final String reportFileName, final Context appContext) {
			new SimpleTask(appContext) {
	            private  Bitmap bitmap;
	            private String fileName;
	            // Set only after the whole body has been copied and the stream closed; afterTask
	            // reads it to choose between opening the file and showing the alert.
	            private boolean downloaded;
				@Override
				protected void inTask() throws Exception {
					 File dir = new File(Environment.getExternalStorageDirectory(), "pdf/agentconnect");
                     if (dir.isDirectory()) 
                     {
                         System.out.println("has Directory ");
                         String[] children = dir.list();
                         for (int i = 0; i < children.length; i++) 
                         {
                        	 System.out.println("has Directory "+children[i]);
                             new File(dir, children[i]).delete();
                        }
                     }
                 String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                 File folder = new File(extStorageDirectory + "/pdf/", "agentconnect");
                 if(!folder.exists()) {
                     folder.mkdirs();
                 }
                 Calendar calendar = Calendar.getInstance();
                 SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                 String formattedDate = df.format(calendar.getTime());
                 // The same base name on the same day maps to the same file, which
                 // FileOutputStream truncates before writing.
                 fileName = reportFileName+formattedDate+".pdf";
                 File file = new File(folder, fileName);
                 // createNewFile returns false without error when the file already exists; an
                 // IOException is only printed, and the stream below still tries to open the file.
                 try{
                    file.createNewFile();
                 } catch (IOException e1) {
                        e1.printStackTrace();
                 }
                 FileOutputStream output = null;
                 InputStream in = null;
                 HttpURLConnection connection = null;
                 try{
                     output = new FileOutputStream(file);
                     URL url = new URL(fileURL);
                     connection = (HttpURLConnection) url.openConnection();
                     connection.setRequestMethod("GET");
                     connection.setDoOutput(false);
                     connection.connect();
                     int status = connection.getResponseCode();
                     System.out.println("conStatus "+status);
                     // Only status 200 writes content. Any other status leaves the empty file from
                     // createNewFile, which is then not opened.
                     if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                     {
                             in = connection.getInputStream();
                             byte[] buffer = new byte[1024];
                             int length = 0;
                             // read returns -1 at end of stream, which ends the loop. For example,
                             // a 2500-byte body is written as 1024, 1024 and 452 bytes.
                             while ((length = in.read(buffer)) > 0) {
                                    output.write(buffer,0, length);
                             }
                             output.close();
                             downloaded = true;
                     }
                 }catch (Exception e) {
                     e.printStackTrace();
                 } finally {
                     Utils.closeQuietly(in);
                     Utils.closeQuietly(output);
                     if (connection != null) {
                         connection.disconnect();
                     }
                 }
				}

				@Override
				protected void afterTask() throws Exception {
					// fileName is the field set in inTask, so this must run after inTask. The file is
					// opened only when the download completed.
					if (downloaded) {
						showPdf(fileName,appContext);
					} else {
						UIUtil.getAlertDialog(appContext, "Agent Connect", "Please try to generate again").show();
					}
				}
			}.execute();
            
    }
	
	/**
	 * Rebuilds the path from the same folder DownloadFile writes to, so fileName must be a bare
	 * name, not a path.
	 */
	public static void showPdf(String fileName,final Context appContext) {

	    File file = new File(Environment.getExternalStorageDirectory() + "/pdf/agentconnect/"+fileName);
	    appContext.getPackageManager();
	    Uri uri = Uri.fromFile(file);
	    viewPdf(uri,appContext);
	}
	
	/**
	 * Starts any activity that can view the Uri as application/pdf. When none is installed,
	 * startActivity throws ActivityNotFoundException and a dialog offers a store link to a PDF
	 * reader. The negative button has no listener, so it only closes the dialog.
	 */
	public static void viewPdf(Uri file,final Context appContext) {
		String PDF = "application/pdf";
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(file, PDF);
	    
	    try {
	    	appContext.startActivity(intent);
	    }catch (ActivityNotFoundException e2) {        
	    	AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
	    	builder.setTitle("No Application Found");
	    	builder.setMessage("Download one from Android Market?");
	    	builder.setPositiveButton("Yes, Please",
	    			new
	    			DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {  
	    			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
	    			marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
	    			appContext.startActivity(marketIntent);
	    		}
	    	});
	    	builder.setNegativeButton("No, Thanks", null);    
	    	builder.create().show(); 
	    }
	}
	
	/**
	 * Walks every stored document record between open and close. A record with no createdDate is
	 * removed at once. A record whose date parses is removed two calendar months after creation. A
	 * record whose date fails to parse is kept and only logged. Removing deletes the file at url
	 * when url is set, then deletes the row by id.
	 */
	public static void deleteMortgageDocsPhotosAfter2Months(final Context appContext){
		 MortgageAppDataSource mortgageAppSource = new MortgageAppDataSource(appContext);
		 mortgageAppSource.open();
		 List<MortgageApplicationDocumentPO> poList = mortgageAppSource.selectAllMortgageDocuments();
		 
		 SimpleDateFormat dateFormat = new SimpleDateFormat(MortgageAppDataSource.DATA_BASE_DATE_FORMAT);
		 for (MortgageApplicationDocumentPO po : poList){
			 Date today = new Date();
			 if(!StringUtil.isNullOrEmpty(po.createdDate)){
				 Date convertedDate;
			        try {
			            convertedDate = dateFormat.parse(po.createdDate);
			            if(convertedDate!=null){
			            	 Calendar dateCreated = Calendar.getInstance();
			            	dateCreated.setTime(convertedDate);
			            	dateCreated.add(Calendar.MONTH, 2);
			            	Date deleteAfterDate = dateCreated.getTime();
			            	// Example: a record created two months and one day ago gets a
			            	// delete-after time one day in the past, so it is removed; a record
			            	// created one month ago is kept.
			            	if(deleteAfterDate.before(today)){
			            		if(!StringUtil.isNullOrEmpty(po.url))
									deleteFile(new File(po.url));
			            		mortgageAppSource.deleteDocument(String.valueOf(po.id));
			            	}
			            }
			           
			        } catch (ParseException e) {
			            e.printStackTrace();
			        }
			 }else{
				 if(!StringUtil.isNullOrEmpty(po.url))
						deleteFile(new File(po.url));
				 mortgageAppSource.deleteDocument(String.valueOf(po.id));
			 }
			 

		 }
		 mortgageAppSource.close();
	}
	public static void deleteFile(File imageFile) {
		if (imageFile.exists())
			imageFile.delete();
	}
}
