/*
 * Renders a mortgage application as a PDF. It inflates report layouts, fills them from an
 * ApplicationPO and the stored document records, lays each one out at a fixed 1280 by 1580 pixels
 * and draws it onto a PdfDocument page. generatePdf draws a particulars page with up to two
 * selected IC_Passport_Type images, then one page for each other selected document, writes the
 * file under the app's files directory and reports its path through CreateDocumentsInterface.
 * createContentSupportedFiles walks a CollateDocumentPO's documents one index at a time before
 * writing a time-stamped file. viewPdf hands a PDF URI to another app.
 */
package sg.eldaza.mobile.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;

public class MortgageConnectGeneratePdf {



    /**
     * Page 1 is the particulars page, and further pages are numbered 2, 3 and so on. The callback
     * receives the path only if creating and writing the file raise no IOException; otherwise the
     * stack trace is printed and the callback is never called.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void generatePdf(final Context appContext, ApplicationPO po,
                                   final CreateDocumentsInterface callback) {
        // document.startPage below is given an explicit PageInfo, so each page takes its width and
        // height from the measured view and not from the A4 media size set here.
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                setResolution
                        (new PrintAttributes.Resolution("zooey", "CANON", 612, 792))
                .
                        setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

        final PdfDocument document = new PrintedPdfDocument(appContext,
                printAttrs);

        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService
                (Context
                        .LAYOUT_INFLATER_SERVICE);

        final View content = inflater.inflate(R.layout
                .local_report_generate_layout, null);

        // The particulars view is added into this container, and the whole inflated frame,
        // content, is what gets measured and drawn.
        final ViewGroup report_content = (ViewGroup) content.findViewById(R.id
                .report_content_layout);
        View personal_particular = inflater.inflate(R.layout
                .personal_particular_page, null);
        TextView textViewApplicationType = (TextView) personal_particular.findViewById(R.id.textViewApplicationType);
        TextView textViewSalution = (TextView) personal_particular.findViewById(R.id.textViewSalution);
        TextView textViewName = (TextView) personal_particular.findViewById(R.id.textViewFullName);
        TextView textViewEmail = (TextView) personal_particular.findViewById(R.id.textViewEmail);
        TextView textViewContact = (TextView) personal_particular.findViewById(R.id.textViewContact);
        TextView textViewLoanAmount = (TextView) personal_particular.findViewById(R.id.textViewLoanAmount);
        TextView textViewPropertyAddress = (TextView) personal_particular.findViewById(R.id.textViewPropertyAddress);
        TextView textViewPropertyType = (TextView) personal_particular.findViewById(R.id.textViewPropertyType);
        TextView textViewPropertySize = (TextView) personal_particular.findViewById(R.id.textViewPropertySize);
        TextView textViewCitizenship = (TextView) personal_particular.findViewById(R.id.textViewCitizenship);
        TextView textViewEmployment = (TextView) personal_particular.findViewById(R.id.textViewEmployment);
        final ImageView imageViewNRIC1 = (ImageView) personal_particular.findViewById(R.id.imageViewNRC1);
        final ImageView imageViewNRIC2 = (ImageView) personal_particular.findViewById(R.id.imageViewNRC2);
        final TextView textViewNRC = (TextView) personal_particular.findViewById(R.id.textViewNRCDocuments);

        // Type codes are kept as strings in Mortgage_Document and parsed for comparison with the
        // int applicationType. Any other value leaves the label as the layout defines it.
        if (po.applicationType == Integer.parseInt(Mortgage_Document.IPA_APP_KEY)) {
            textViewApplicationType.setText("In-Principle Approval");
        } else if (po.applicationType == Integer.parseInt(Mortgage_Document.LO_KEY)) {
            textViewApplicationType.setText("Loan Application");
        }
        // Each applicant flagged as main overwrites the same fields, so if several are flagged the
        // last one wins. If none is flagged, name, email and contact keep their layout text.
        for(ApplicantPO applicantPO : po.applicants) {
            if(applicantPO.mainApplicantInd) {
                // The name is built from whichever parts are present. Given name "A" and surname
                // "B" give "A B", while a surname alone gives " B" with a leading space.
                String fullName = "";
                if (!StringUtil.isNullOrEmpty(applicantPO.givenName)) {
                    fullName = applicantPO.givenName;
                }
                if (!StringUtil.isNullOrEmpty(applicantPO.surname)) {
                    fullName = fullName + " " + applicantPO.surname;
                }
                textViewName.setText(fullName);

                if (!StringUtil.isNullOrEmpty(applicantPO.email)) {
                    textViewEmail.setText(applicantPO.email);
                }

                if (!StringUtil.isNullOrEmpty(applicantPO.phoneNum)) {
                    textViewContact.setText(applicantPO.phoneNum);
                }
            }
        }
        // The amount is turned into a double through its string form before currency formatting.
        // For example, 500000 is parsed as 500000.0.
        String formattedLoanAmount = CommonUtil.formatToCurrency(Double.parseDouble(String.valueOf(po.loanAmount)));
        textViewLoanAmount.setText(formattedLoanAmount);
        if(!StringUtil.isNullOrEmpty(po.address)) {
            textViewPropertyAddress.setText(po.address);
        }

        String propertyType = CommonUtil.getMortgagePropertyTypeString(appContext, String.valueOf(po.cdResearchSubtype));
        textViewPropertyType.setText(propertyType);
        // Only the unit depends on the subtype. An HDB subtype prints sqm, and anything else,
        // including subtype 0, prints sqft; the comma formatting is the same in both branches.
        if(po.cdResearchSubtype != 0 && CommonUtil.isHDB(po.cdResearchSubtype)) {
            String formattedSize = CommonUtil.formatWithComma(Double.parseDouble(String.valueOf(po.size)));
            textViewPropertySize.setText(formattedSize + " sqm");
        } else {
            String formattedSize = CommonUtil.formatWithComma(Double.parseDouble(String.valueOf(po.size)));
            textViewPropertySize.setText(formattedSize + " sqft");
        }

        // The records are read once and the source is closed before use. The same list feeds both
        // the identity images here and the extra pages further down.
        MortgageAppDataSource dataSource = new MortgageAppDataSource(appContext);
        dataSource.open();
        List<MortgageApplicationDocumentPO> allDocs = dataSource.selectMortgageDocumentsByPortfolioItemId(String.valueOf
                (po.clientPortfolioItemId));
        dataSource.close();

        MortgageApplicationDocumentPO po1 = null;
        MortgageApplicationDocumentPO po2 = null;
        // A record qualifies only with a non-empty url and the selected flag. The first two
        // matches fill the two image slots, and a third or later match is ignored.
        if(allDocs != null && allDocs.size() > 0) {
            for (MortgageApplicationDocumentPO mortgagePO : allDocs) {
                if (!StringUtil.isNullOrEmpty(mortgagePO.url) && mortgagePO.selectedInd && Mortgage_Document
                        .IC_Passport_Type.equalsIgnoreCase(mortgagePO.documentType)) {
                    if (po1 == null) {
                        po1 = mortgagePO;
                    } else if(po2 == null) {
                        po2 = mortgagePO;
                    }
                }
            }
        }
        // The NRIC label text is set only when at least one identity image was found.
        if(po1 != null) {
            textViewNRC.setText("NRIC");
            Uri uri = Uri.fromFile(new File(po1.url));
            imageViewNRIC1.setImageURI(uri);
            imageViewNRIC1.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        if(po2 != null) {
            textViewNRC.setText("NRIC");
            Uri uri = Uri.fromFile(new File(po2.url));
            imageViewNRIC2.setImageURI(uri);
            imageViewNRIC2.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        report_content.addView(personal_particular);

        // Every page uses this fixed pixel size. EXACTLY specs force the root view to it whatever
        // its own layout params say.
        int width = 1280;
        int height = 1580;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                width, View
                        .MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                height, View
                        .MeasureSpec.EXACTLY);
        content.measure(widthMeasureSpec, heightMeasureSpec);
        // Layout must follow measure and come before draw. A view that has not been laid out has
        // zero size, so nothing would land on the canvas.
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());

        int pageNumber = 1;
        // The page is 20 pixels shorter than the measured view: with the 1580 height it is 1280 by
        // 1560, so the bottom 20 pixels of the drawn frame fall outside the page.
        final PdfDocument.PageInfo pageInfo = new PdfDocument
                .PageInfo.Builder(content
                .getMeasuredWidth(),
                content.getMeasuredHeight()
                        - 20
                , pageNumber).create();

        PdfDocument.Page page = document.startPage(pageInfo);
        Rect rect = page.getCanvas().getClipBounds();
        rect.set(100, 100, 100, 100);

        // Only one page may be open at a time, so this page is finished before any later startPage
        // call.
        content.draw(page.getCanvas());
        document.finishPage(page);

        // Each selected non-NRIC document gets its own page
        final List<MortgageApplicationDocumentPO> docs = allDocs;
        if(docs != null && docs.size() > 0) {
            // The filter mirrors the identity one above: the same url and selected checks, but any
            // type other than IC_Passport_Type. Page numbers therefore run 2, 3 and on in list
            // order, and failing records take no number.
            for (MortgageApplicationDocumentPO mPO : docs) {
                if(!StringUtil.isNullOrEmpty(mPO.url) && mPO.selectedInd && !Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(mPO.documentType)) {
                    pageNumber++;
                    // Fresh views are inflated for each page, because a view can have only one
                    // parent and each frame is drawn on its own.
                    final View contentSupportDocs = View.inflate(appContext, R.layout
                            .local_report_generate_layout, null);

                    final ViewGroup report_url_content = (ViewGroup)contentSupportDocs.findViewById(R.id
                            .report_content_layout);

                    final ViewGroup viewGroupSupportDocs = (ViewGroup) View.inflate(appContext, R.layout
                            .supported_docs_layout, null);

                    final ImageView imgView = (ImageView)viewGroupSupportDocs.findViewById(R.id.imageViewSupportedImage);

                    final TextView textViewImageName = (TextView)viewGroupSupportDocs.findViewById(R.id
                            .textViewSupportedFileType);
                    textViewImageName.setText(showFileName(mPO.documentType));
                    System.out.println("mortgage url " + mPO.url);
                    Uri uri = Uri.fromFile(new File(mPO.url));
                    imgView.setImageURI(uri);
                    // The page number is copied into a final local so the anonymous runnable can
                    // capture this record's number and not a later one.
                    final int staticPageNumber = pageNumber;
                    imgView.post(new Runnable() {
                        @Override
                        public void run() {
                            finishDocuments(viewGroupSupportDocs,contentSupportDocs, staticPageNumber, document);
                        }
                    });
                    // This direct call is what adds the support view to the frame and draws the
                    // page now, numbered staticPageNumber.
                    finishDocuments(report_url_content,viewGroupSupportDocs,contentSupportDocs, staticPageNumber, document);
                }
            }
        }
        File outputFile;
        // The name depends only on the application id, for example id 42 gives
        // Loan_Application_42.pdf, so a later run for the same id replaces the earlier file
        // through the delete below.
        String pdfName = "Loan_Application_" + po.id + ".pdf";
        // In the app's own files, which other apps cannot read; nothing else makes this folder there
        outputFile = new File(appContext.getFilesDir() + "/pdf/agentconnect/",
                pdfName);
        // Creates the pdf/agentconnect folders when they are absent; if they already exist,
        // nothing changes.
        outputFile.getParentFile().mkdirs();
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {

            outputFile.createNewFile();
            OutputStream out = new FileOutputStream(outputFile);
            // writeTo must come before close, since a closed PdfDocument can no longer be written.
            document.writeTo(out);
            document.close();
            out.close();
            callback.onCreateSuccessfully(outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Walks po.documents recursively from position. A matching record raises the page number and
     * is drawn in a task posted to its image view's handler, which then calls this method for
     * position + 1. A record that does not match recurses at once with the number unchanged. For
     * example, with records [selected payslip, unselected CPF] and a start of 1, the payslip
     * becomes page 2, the CPF record is skipped, and position 2 writes the file.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void createContentSupportedFiles(final CreateDocumentsInterface callback, final int position, final CollateDocumentPO po, final int pageNumberToIncrease, final Context appContext, final PdfDocument document) {
        System.out.println("createContentSupportedFiles " + position);
        final List<MortgageApplicationDocumentPO> docs = po.documents;
        int pageNumber = pageNumberToIncrease;
        // Reaching the end of the list, including an empty list, is what triggers writing the
        // file.
        if(position < docs.size()) {
            MortgageApplicationDocumentPO mPO = docs.get(position);
            if (!StringUtil.isNullOrEmpty(mPO.url) && mPO.selectedInd && !Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(mPO.documentType)) {
                pageNumber++;

                final View contentSupportDocs = View.inflate(appContext, R.layout
                        .local_report_generate_layout, null);

                final ViewGroup report_url_content = (ViewGroup)contentSupportDocs.findViewById(R.id
                        .report_content_layout);

                final ViewGroup viewGroupSupportDocs = (ViewGroup) View.inflate(appContext, R.layout
                        .supported_docs_layout, null);

                final ImageView imgView = (ImageView)viewGroupSupportDocs.findViewById(R.id.imageViewSupportedImage);

                final TextView textViewImageName = (TextView)viewGroupSupportDocs.findViewById(R.id
                        .textViewSupportedFileType);
                textViewImageName.setText(showFileName(mPO.documentType));
                System.out.println("mortgage url " + mPO.url);
                Uri uri = Uri.fromFile(new File(mPO.url));
                imgView.setImageURI(uri);
                final int staticPageNumber = pageNumber;
                final PdfDocument documentfinal = document;
                imgView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finishDocuments(report_url_content,viewGroupSupportDocs,contentSupportDocs,staticPageNumber, documentfinal);
                        // staticPageNumber is passed on so that the next matching record gets the
                        // following page number.
                        createContentSupportedFiles(callback, position + 1, po, staticPageNumber, appContext, document);
                    }
                });
            } else {
                createContentSupportedFiles(callback, position + 1, po, pageNumberToIncrease, appContext, document);
            }
        }  else {
            File outputFile;
            // The file name is stamped with the current time down to the second, formatted in the
            // default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
            String pdfName = "MortgageApp_" + sdf.format(Calendar.getInstance().getTime()) + ".pdf";
             outputFile = new File(appContext.getFilesDir() + "/pdf/agentconnect/",
                    pdfName);
            outputFile.getParentFile().mkdirs();
            try {
                outputFile.createNewFile();
                OutputStream out = new FileOutputStream(outputFile);
                document.writeTo(out);
                document.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This sits outside the try block, so the callback runs with the path whether or not
            // the write threw an IOException.
            callback.onCreateSuccessfully(outputFile.getAbsolutePath());

        }
    }

    /**
     * Adds the support view to the frame, then measures and lays the frame out at 1280 by 1580 and
     * draws it as one page numbered pageNumber, which is 1560 high after the 20-pixel trim.
     * addView throws if the support view already has a parent, so each call needs freshly inflated
     * views.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void finishDocuments(ViewGroup report_url_content, final ViewGroup viewGroupSupportDocs,View contentSupportDocs,int pageNumber, PdfDocument document) {
        int width = 1280;
        int height = 1580;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                width, View
                        .MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                height, View
                        .MeasureSpec.EXACTLY);

        report_url_content.addView(viewGroupSupportDocs);
        contentSupportDocs.measure(widthMeasureSpec, heightMeasureSpec);
        contentSupportDocs.layout(0, 0, contentSupportDocs.getMeasuredWidth(), contentSupportDocs.getMeasuredHeight());
        final PdfDocument.PageInfo pageInfoT = new PdfDocument
                .PageInfo.Builder(contentSupportDocs
                .getMeasuredWidth(),
                contentSupportDocs.getMeasuredHeight()
                        - 20
                , pageNumber).create();

        PdfDocument.Page page2 = document.startPage(pageInfoT);
        contentSupportDocs.draw(page2.getCanvas());
        document.finishPage(page2);
    }

    // Only measures and lays out the content; no page is drawn
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void finishDocuments(final ViewGroup viewGroupSupportDocs,View contentSupportDocs,int pageNumber, PdfDocument document) {


        int width = 1280;
        int height = 1580;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                width, View
                        .MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                height, View
                        .MeasureSpec.EXACTLY);

        contentSupportDocs.measure(widthMeasureSpec, heightMeasureSpec);
        contentSupportDocs.layout(0, 0, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Maps a document type code to its printed label by case-insensitive comparison with the
     * Mortgage_Document constants, taken in order. Any other value, null included, falls through
     * to the signed application and declaration form label.
     */
    public static String showFileName(String applicationType) {
        return Mortgage_Document.IC_Passport_Type.equalsIgnoreCase(applicationType) ? "NIRC" :
                Mortgage_Document.Three_Months_Payslip_Type.equalsIgnoreCase(applicationType) ? "3 Months Payslips" :
                        Mortgage_Document.CPF_Type.equalsIgnoreCase(applicationType) ? "CPF" :
                                Mortgage_Document.IRAS_Type.equalsIgnoreCase(applicationType) ? "IRAS" :
                                        Mortgage_Document.Current_HDB_Type.equalsIgnoreCase(applicationType) ? "Current HDB " +
                                                "Financial Info" :
                                                Mortgage_Document.Unsecured_Loans_Type.equalsIgnoreCase(applicationType) ? "Unsecured Loans" :
                                                        Mortgage_Document.Secured_Loans_Type.equalsIgnoreCase(applicationType) ? "Secured Loans" :
                                                                Mortgage_Document.OTP.equalsIgnoreCase(applicationType) ? "Options-To-Purchase" :
                                                                        "Signed Application & Declaration Form";
    }

    /**
     * If no installed app handles the view intent, a dialog offers to open a store listing for a
     * PDF reader through a market URI, and the negative button just closes it. The fallback shows
     * an AlertDialog, so the context passed in must be one that can show dialogs, such as an
     * Activity.
     */
    public static void viewPdf(Uri file, final Context appContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "application/pdf");
        // The PDFs this class writes are private: pass content://sg.eldaza.mobile.activity/<absolute
        // path>, which the viewer reads through FileContentProvider with this grant
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle("No Application Found");
            builder.setMessage("Download one from Android Market?");
            builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    appContext.startActivity(marketIntent);
                }
            });
            builder.setNegativeButton("No, Thanks", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Receives the absolute path of the PDF once it has been written.
     */
    public interface CreateDocumentsInterface {
        public void onCreateSuccessfully(String filePath);
    }
}
