/*
 * Binds category entries to category_card rows in a RecyclerView, showing each name cut to 15
 * characters along with its picture. Tapping a row opens SubCategoryActivity for that category.
 * onBindViewHolder sets the text and image through the holder and attaches a click listener that
 * passes the category id and full name as extras.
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

import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.R;
import com.norvitra.quix.activities.SubCategoryActivity;
import com.norvitra.quix.model.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.UsersViewHolder> {

    List<CategoryModel> categoryList = new ArrayList<>();
    ProgressDialog dialog;
    Context context;
    String Tag = "abcd";

    public  CategoryAdapter(List<CategoryModel> categoryList, Context context) {
        this.categoryList = categoryList;
        this.context  = context;
    }

    public CategoryAdapter(List<CategoryModel> categoryList, Context context,String Tag){
        this.categoryList = categoryList;
        this.context = context;
        this.Tag = Tag;
    }

    @Override
    public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Both branches inflate category_card, so Tag does not change the layout.
        if(Tag.equalsIgnoreCase("Home")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card, parent, false);
        }else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_card, parent, false);
        }
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsersViewHolder holder, int position) {

        CategoryModel category =  categoryList.get(position);

        // Names over 15 characters keep their first 15 and gain "...", so a 20-character name
        // shows as 18 characters. The untruncated name still goes into the heading extra.
        if(category.getName().length()>15){
            holder.setCategoryName(category.getName().substring(0,15)+"...");
        }else {
            holder.setCategoryName(category.getName());
        }
         holder.setPic(category.getPic());

         String categoryId = category.getId();
        // Each bind replaces the row's previous listener, so a recycled row always opens the
        // category it currently shows. The intent is built from the application context but
        // started through the adapter's context.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), SubCategoryActivity.class);
                intent.putExtra("category",categoryId);
                intent.putExtra("heading",category.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public static class UsersViewHolder extends RecyclerView.ViewHolder{
        View mView;
        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setPic(String picU){
            ImageView pic = mView.findViewById(R.id.imageView);
            // A null or single-space picU skips the Picasso load and leaves the ImageView
            // untouched.
            if(picU!=null && !picU.equals(" ")) {
                Picasso.get().load(picU).into(pic);
            }
        }

        public void setCategoryName(String name)
        {
            TextView title =mView.findViewById(R.id.title);
            title.setText(name);
        }

    }
}
