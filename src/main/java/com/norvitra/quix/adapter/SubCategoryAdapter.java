/*
 * Shows a list of CategoryModel entries as category_card tiles, each with a name and a picture,
 * and opens CategoryRooms when a tile is tapped. RecyclerView drives getItemCount,
 * onCreateViewHolder and onBindViewHolder. Binding fills the tile through the holder's setters and
 * attaches a click listener that sends the entry's category id, its own id and its full name as
 * extras.
 */
package com.norvitra.quix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.R;
import com.norvitra.quix.activities.CategoryRooms;
import com.norvitra.quix.model.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.UsersViewHolder>
{
    /**
     * Holds the caller's list itself, not a copy, so getItemCount and binding read whatever that
     * list holds at the time.
     */
    List<CategoryModel> categoryList = new ArrayList<>();
    Context context;
    ProgressDialog dialog;
   /**
    * Stays "abcd" under the two-argument constructor and is only compared with "Home".
    */
   String Tag="abcd";

    public SubCategoryAdapter(List<CategoryModel> categoryList, Context context) {
        this.categoryList = categoryList;
        this.context = context;

    }
    public SubCategoryAdapter(List<CategoryModel> categoryList, Context context,String Tag) {
        this.categoryList = categoryList;
        this.context = context;
        this.Tag=Tag;

    }
    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
       // Both branches inflate category_card, so the tile looks the same whatever Tag holds. A
       // null Tag from the three-argument constructor throws here.
       if(Tag.equalsIgnoreCase("Home")){
           view= LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card, parent, false);
       }else {
           view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card, parent, false);
       }
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        final CategoryModel category=categoryList.get(position);
        // Names longer than 15 characters become their first 15 plus "...", so a 20-character name
        // shows as 18 characters. getName() must not return null. The click still sends the full
        // name as "heading".
        if(category.getName().length()>15)
            holder.setCategoryName(category.getName().substring(0,15)+"...");
        else
        holder.setCategoryName(category.getName());
        holder.setPic(category.getPic());
        // These ids are read into locals so the listener keeps this position's values.
        String sub_id=category.getId();
        String cat_id=category.getCategoryid();
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i =new Intent(context.getApplicationContext(),CategoryRooms.class);
                i.putExtra("category",cat_id);
                i.putExtra("sub_category",sub_id);
                i.putExtra("heading",category.getName());
                // Android only starts an activity from a context that is not an Activity if this
                // new-task flag is set.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public static class UsersViewHolder extends RecyclerView.ViewHolder{
        View mView;
        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);
            // Kept so each setter can look up its child view when it runs.
            mView=itemView;
        }
        public void setPic(String pic){
            ImageView imageView=mView.findViewById(R.id.imageView);
            // A null or blank pic loads no picture; loading null clears the one a recycled card shows.
            if(pic!=null && !pic.trim().isEmpty())
            Picasso.get().load(pic).into(imageView);
            else
            Picasso.get().load((String) null).into(imageView);


        }
        public void setCategoryName(String name){
            TextView textView=mView.findViewById(R.id.title);
            textView.setText(name);
        }

    }



}
