/*
 * Shows each URI string of a list as an image in a RecyclerView, one item per entry. The adapter
 * keeps the list it is given and shares it with the activity: a tap on an item deletes that entry
 * and passes the same list to the activity's showImg.
 */
package com.solmelix.yipark.activity.index.activity.contactUs;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmelix.yipark.R;

import java.util.List;

public class ContactUsAdepter extends RecyclerView.Adapter<ContactUsAdepter.ViewHolder> {

    /**
     * Held by reference, so removals made here change the caller's list too.
     */
    private List<String> mPictureUriList;

    private ContactUsActivity mContactUsActivity;

    public ContactUsAdepter(List<String> pictureUriList,ContactUsActivity contactUsActivity) {
        this.mPictureUriList = pictureUriList;
        this.mContactUsActivity  = contactUsActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_contact_us_img_layout, parent, false);
        final ViewHolder holder = new ViewHolder(view) ;
        holder.contactUsImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {                        // tapping an image removes it and refreshes the shown images
                int position = holder.getAdapterPosition();
                // A second tap before the list is laid out again finds no position
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removal comes before showImg so the activity gets the list without the tapped
                // entry; with three URIs, tapping the second passes on two.
                mPictureUriList.remove(position);
                mContactUsActivity.showImg(mPictureUriList);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions run from zero to size minus one, matching getItemCount, and each string is
        // parsed as a URI.
        String  pictureUri = mPictureUriList .get(position);
        holder.picture.setImageURI(Uri.parse(pictureUri));
    }

    @Override
    public int getItemCount() {
        return mPictureUriList.size();
    }

    static class  ViewHolder extends RecyclerView.ViewHolder{

        View       contactUsImgView;
        ImageView  picture;

        public ViewHolder( View contactUsImgView) {
            super(contactUsImgView);
            this.contactUsImgView = contactUsImgView;
            // The click listener sits on the whole item view, while this inner ImageView shows the
            // picture.
            picture =(ImageView) contactUsImgView.findViewById(R.id.id_contact_us_img);
        }
    }

}
