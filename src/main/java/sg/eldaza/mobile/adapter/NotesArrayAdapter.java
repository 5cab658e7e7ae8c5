/*
 * Turns a list of chat messages into rows of five kinds: own text, own photo, another user's text,
 * another user's photo, and date separator rows. getItemViewType picks the kind from the sender
 * id, the hosting MyClientChatActivity's encryptedUserId and whether a photo URL is set. getView
 * inflates that kind's layout only when no recycled row is given and caches the child views in a
 * RecordHolder tag. It then fills text, turns the sent time into a 12-hour clock string and loads
 * thumbnails through the shared ImageLoader, scaling them with resizeToFit. The context must be a
 * MyClientChatActivity, since it is cast to Activity and to that class, and a tapped photo opens
 * MyClientChatShowImageActivity with the activity's photo list.
 */
package sg.eldaza.mobile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sg.eldaza.mobile.activity.MyClientChatActivity;
import sg.eldaza.mobile.activity.MyClientChatShowImageActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SsmMessagesPO;

public class NotesArrayAdapter extends ArrayAdapter<SsmMessagesPO> implements
        PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Cast to Activity for the layout inflater and display size, and to MyClientChatActivity for
     * the user id and photo list, so only that activity can host this adapter.
     */
    private final Context context;
    private final List<SsmMessagesPO> objects;

    // Images
    public ImageLoader imageLoader;
    /**
     * Kept as a field but reassigned on every getView call, so between calls it only points at the
     * holder of the last row drawn.
     */
    private RecordHolder holder;

    public NotesArrayAdapter(Context context, int textViewResourceId,
            List<SsmMessagesPO> objects) {

        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
        // The loader is a shared singleton initialised here with a default configuration built
        // from the context; every photo row loads through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        final SsmMessagesPO current = objects.get(position);

        // reuse views
        int type = this.getItemViewType(position);

        // Each branch looks up only the views its layout has, so any RecordHolder field not set
        // for this type stays null and must not be touched for that type.
        if (rowView == null) {
            LayoutInflater layoutInflater = ((Activity) this.context)
                    .getLayoutInflater();
            holder = new RecordHolder();
            if (type == OWN_MESSAGE) {
                rowView = layoutInflater.inflate(R.layout.notes_self_cell,
                        null);
                holder.message = (TextView) rowView
                        .findViewById(R.id.textViewMessage);
                holder.messageTime = (TextView) rowView
                        .findViewById(R.id.textViewMessageTime);
            } else if (type == OWN_PHOTO) {
                rowView = layoutInflater.inflate(
                        R.layout.notes_photo_self_cell, null);
                holder.photo = (ImageView) rowView
                        .findViewById(R.id.imageViewPhoto);
                holder.pBar = (ProgressBar) rowView.findViewById(R.id.pBar);
                holder.messageTime = (TextView) rowView
                        .findViewById(R.id.textViewMessageTime);
            } else if (type == OTHER_MESSAGE) {
                rowView = layoutInflater
                        .inflate(R.layout.notes_friend_cell, null);
                holder.invisName = (TextView) rowView
                        .findViewById(R.id.textViewInvisName);
                holder.innerInvisName = (TextView) rowView
                        .findViewById(R.id.textViewInvisNameInner);
                holder.name = (TextView) rowView
                        .findViewById(R.id.textViewName);
                holder.message = (TextView) rowView
                        .findViewById(R.id.textViewMessage);
                holder.messageTime = (TextView) rowView
                        .findViewById(R.id.textViewMessageTime);
            } else if (type == OTHER_PHOTO) {
                rowView = layoutInflater.inflate(
                        R.layout.notes_photo_friend_cell, null);
                holder.invisName = (TextView) rowView
                        .findViewById(R.id.textViewInvisName);
                holder.innerInvisName = (TextView) rowView
                        .findViewById(R.id.textViewInvisNameInner);
                holder.name = (TextView) rowView
                        .findViewById(R.id.textViewName);
                holder.photo = (ImageView) rowView
                        .findViewById(R.id.imageViewPhoto);
                holder.pBar = (ProgressBar) rowView.findViewById(R.id.pBar);
                holder.messageTime = (TextView) rowView
                        .findViewById(R.id.textViewMessageTime);
            } else if (type == DATE) {
                rowView = layoutInflater.inflate(R.layout.notes_date_cell, null);
                holder.date = (TextView) rowView.findViewById(R.id.tv_date);
            }
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            rowView.setTag(holder);
        } else {
            holder = (RecordHolder) rowView.getTag();
            if (type == OWN_PHOTO || type == OTHER_PHOTO) {
                // A recycled photo row still shows the previous bitmap, so it is cleared before
                // the new thumbnail loads.
                holder.photo.setImageDrawable(null);
            }
        }

        // The sent time is parsed from "yyyy-MM-dd HH:mm:ss" and shown as a 12-hour time, so hour
        // 14 and minute 05 read 02:05 PM in an English locale; both formats use the default
        // locale.
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfOut = new SimpleDateFormat("hh:mm aa");

        if (type == OWN_MESSAGE) {
            holder.message.setText(current.getMessage());
            try {
                Date date = (sdfInput.parse(current.getDateSent()));
                holder.messageTime.setText(sdfOut.format(date));
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and the time view keeps whatever
                // text it already had.
                e.printStackTrace();
            }
        } else if (type == OWN_PHOTO) {
            final ProgressBar pBar = holder.pBar;
            final ImageView photo = holder.photo;
            // The click handler is removed first so a recycled row does not open the previous
            // photo; it is added back only once this thumbnail has loaded.
            photo.setOnClickListener(null);
            // A thumbnail URL beginning with "http" is fetched through the loader; anything else
            // is decoded as a local file path.
            if (current.getThumbUrl().startsWith("http")) {
                imageLoader.displayImage(current.getThumbUrl(), holder.photo,
                        Constants.options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri,
                                    View view) {
                                // The progress bar shows while the load runs and is hidden again
                                // on both failure and success.
                                pBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                                pBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                pBar.setVisibility(View.GONE);
                                photo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        // The viewer gets the activity's whole photoUrl list,
                                        // which must actually be an ArrayList for this cast to
                                        // work.
                                        bundle.putStringArrayList(
                                                "photosUrl",
                                                (ArrayList<String>) ((MyClientChatActivity) context).photoUrl);

                                        // The scan runs from the end down to index 0 and
                                        // overwrites currentPos on each match, so duplicates leave
                                        // the lowest index; with no match currentPos is not put at
                                        // all.
                                        for (int i = ((MyClientChatActivity) context).photoUrl
                                                .size() - 1; i >= 0; i--) {

                                            if (((MyClientChatActivity) context).photoUrl
                                                    .get(i).equals(
                                                            current.getPhotoUrl())) {
                                                bundle.putInt("currentPos", i);
                                            }

                                        }

                                        Intent intent = new Intent(context,
                                                MyClientChatShowImageActivity.class);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                });
                                resizeToFit((ImageView) view, loadedImage);
                            }
                        });
            } else {
                // Cancels any remote load still bound to this ImageView from a recycled row, so it
                // cannot overwrite the local bitmap later.
                imageLoader.cancelDisplayTask(holder.photo);

                Bitmap bm = BitmapFactory
                        .decodeFile(current.getThumbUrl());
                // decodeFile gives null for a missing or unreadable file, and then the ImageView
                // is left without a new bitmap.
                if(bm!= null){
                resizeToFit(holder.photo, bm);
                }
                pBar.setVisibility(View.GONE);
            }
            try {
                Date date = (sdfInput.parse(current.getDateSent()));
                holder.messageTime.setText(sdfOut.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (type == OTHER_MESSAGE) {
            // The sender name goes into all three name views.
            holder.name.setText(current.getSourceUserName());
            holder.invisName.setText(current.getSourceUserName());
            holder.innerInvisName.setText(current.getSourceUserName());

            holder.message.setText(current.getMessage());
            try {
                Date date = (sdfInput.parse(current.getDateSent()));
                holder.messageTime.setText(sdfOut.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (type == OTHER_PHOTO) {

            holder.name.setText(current.getSourceUserName());
            holder.invisName.setText(current.getSourceUserName());
            holder.innerInvisName.setText(current.getSourceUserName());

            // Unlike own photos, this handler is attached straight away, before the thumbnail has
            // loaded.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("photosUrl",
                            (ArrayList<String>) ((MyClientChatActivity) context).photoUrl);

                    for (int i = ((MyClientChatActivity) context).photoUrl
                            .size() - 1; i >= 0; i--) {

                        if (((MyClientChatActivity) context).photoUrl.get(i)
                                .equals(current.getPhotoUrl())) {
                            bundle.putInt("currentPos", i);
                        }

                    }

                    Intent intent = new Intent(context,
                            MyClientChatShowImageActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            try {
                Date date = (sdfInput.parse(current.getDateSent()));
                holder.messageTime.setText(sdfOut.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            final ProgressBar pBar = holder.pBar;
            final ImageView photo = holder.photo;
            // No "http" check here: the thumbnail URL is handed to the loader as given.
            imageLoader.displayImage(current.getThumbUrl(), holder.photo,
                    Constants.options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            pBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            pBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            pBar.setVisibility(View.GONE);
                            resizeToFit((ImageView) view, loadedImage);
                        }
                    });
        } else if (type == DATE) {
            // Date rows show the raw dateSent string, without the time reformatting used for
            // message rows.
            holder.date.setText(current.getDateSent());
        }

        return rowView;
    }

    /**
     * Sets the image width to the display width divided by 2.5 and keeps the aspect ratio. For
     * example, a 1080-wide display gives 432, and an 800x600 bitmap (ratio 1.333) is scaled to
     * 432x324.
     */
    @SuppressLint("NewApi")
    private void resizeToFit(ImageView convertedView, Bitmap loadedImage) {

        int height = 0;
        int width = 0;
        width = loadedImage.getWidth();
        height = loadedImage.getHeight();
        float ratio = (float) width / height;
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = (int) (size.x / 2.5);

        int imageWidth = displayWidth;
        int imageHeight = (int) (imageWidth / ratio);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(loadedImage,
                imageWidth, imageHeight, true);
        convertedView.setImageBitmap(resizedBitmap);

    }

    /**
     * The five type ids must stay in the range 0 to getViewTypeCount() - 1, which the list uses to
     * index its recycled rows.
     */
    private static final int OWN_MESSAGE = 0;
    private static final int OWN_PHOTO = 1;
    private static final int OTHER_MESSAGE = 2;
    private static final int OTHER_PHOTO = 3;
    private static final int DATE = 4;

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        SsmMessagesPO message = objects.get(position);
        // A message with no sender id marks a date separator row. Otherwise, a sender id equal to
        // the activity's user id makes the message the user's own, and a non-empty photo URL makes
        // it a photo row.
        if (StringUtil.isNullOrEmpty(message.getSourceUserEncryptedId())) {
            return DATE;
        } else {
            if (message.getSourceUserEncryptedId().equals(
                    ((MyClientChatActivity) context).encryptedUserId)) {
                if (StringUtil.isNullOrEmpty(message.getPhotoUrl())) {
                    return OWN_MESSAGE;
                } else {
                    return OWN_PHOTO;
                }
            } else {
                if (StringUtil.isNullOrEmpty(message.getPhotoUrl())) {
                    return OTHER_MESSAGE;
                } else {
                    return OTHER_PHOTO;
                }
            }
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // No row type is pinned, so the pinned-section list shows no sticky headers.
        return false;
    }

    /**
     * Caches one row's child views; which fields are set depends on the row type chosen in
     * getView.
     */
    static class RecordHolder {
        TextView name;
        TextView message;
        TextView invisName;
        TextView innerInvisName;
        TextView messageTime;
        TextView date;
        ImageView photo;
        ProgressBar pBar;
    }

}
