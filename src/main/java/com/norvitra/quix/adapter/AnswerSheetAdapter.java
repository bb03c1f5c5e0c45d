/*
 * Shows a quiz answer sheet in a RecyclerView, where each row displays one question, its four
 * options, an optional picture and the correct option highlighted. The seven lists are parallel
 * and are read at the same position for each row. The row count comes from the question list, so
 * every other list must be at least as long. As rows are bound, each correct answer is copied into
 * ansArray at its position and setOption restyles the four option rows to mark it. Row clicks go
 * through the ViewHolder to an optional ItemClickListener set with setClickListener.
 */
package com.norvitra.quix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AnswerSheetAdapter extends RecyclerView.Adapter<AnswerSheetAdapter.ViewHolder> {


    private List<String> question;
    private List<String> optionA;
    private List<String> optionB;
    private List<String> optionC;
    private List<String> optionD;
    private List<String> answer;

    private List<String> pic;
    /**
     * Filled as rows are bound: an entry exists only once its row has been bound, and the fixed
     * size covers positions 0 to 499.
     */
    public String[] ansArray = new String[500];
    private int marksCount = 0;


    private LayoutInflater mInflater;


    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public AnswerSheetAdapter(Context context,
                              List<String> questionCol,
                              List<String> optionACol,
                              List<String> optionBCol,
                              List<String> optionCCol,
                              List<String> optionDCol,
                              List<String> answerCol,
                              List<String> picCol) {
        this.mInflater = LayoutInflater.from(context);
        this.question = questionCol;
        this.optionA = optionACol;
        this.optionB = optionBCol;
        this.optionC = optionCCol;
        this.optionD = optionDCol;
        this.answer = answerCol;
        this.pic = picCol;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.quiz_answer_card, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String myQuestion = question.get(position);
        String myOptionA = optionA.get(position);
        String myOptionB = optionB.get(position);
        String myOptionC = optionC.get(position);
        String myOptionD = optionD.get(position);
        String myPic = pic.get(position);
        ansArray[position] = answer.get(position);
        holder.Question.setText(myQuestion);
        holder.OptionA.setText(myOptionA);
        holder.OptionB.setText(myOptionB);
        holder.OptionC.setText(myOptionC);
        holder.OptionD.setText(myOptionD);

        // "empty" marks a question without a picture, and a recycled row hides the last one; any
        // other value is handed to Picasso as an image location.
        if(!myPic.equals("empty")){
            holder.setPic(holder.itemView, myPic);
        } else {
            holder.itemView.findViewById(R.id.questionPic).setVisibility(View.GONE);
        }

        // Answers are matched on a single letter, upper or lower case. Anything else, such as "AB"
        // or a whole word, is passed as "E", which falls to setOption's default and leaves no
        // option highlighted. Each case restyles all four rows, so a recycled row never keeps an
        // earlier highlight.
        switch (ansArray[position]) {
            case "A":
            case "a":
                setOption(holder.itemView,"A");
                break;
            case "B":
            case "b":
                setOption(holder.itemView,"B");
                break;
            case "C":
            case "c":
                setOption(holder.itemView,"C");
                break;
            case "D":
            case "d":
                setOption(holder.itemView,"D");
                break;
            default:
                setOption(holder.itemView,"E");
                break;
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return question.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView Question;
        TextView OptionA;
        TextView OptionB;
        TextView OptionC;
        TextView OptionD;

        ViewHolder(View itemView) {
            super(itemView);
            Question = itemView.findViewById(R.id.QuizQuestions);
            OptionA = itemView.findViewById(R.id.QuizOptionA);
            OptionB = itemView.findViewById(R.id.QuizOptionB);
            OptionC = itemView.findViewById(R.id.QuizOptionC);
            OptionD = itemView.findViewById(R.id.QuizOptionD);
            itemView.setOnClickListener(this);
        }

        /**
         * Picasso loads picU asynchronously into the row's image. The view is made visible again
         * because a recycled row may have been hidden for a question without a picture.
         */
        public void setPic(View view,String picU){
            ImageView pic = view.findViewById(R.id.questionPic);
            Picasso.get().load(picU).into(pic);
            pic.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed or before a layout pass, and the listener receives that value unchanged.
            // Clicks do nothing until a listener is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the question text at the given position, not its answer.
        return question.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }



    /**
     * Only the letters A to D select an option. The chosen one gets the circleincircle icon and
     * the green_light_faint background, the other three get black_circle and white, and any other
     * string resets all four. green and white are colour resource ids passed to
     * setBackgroundResource, not colour values.
     */
    public void setOption(View view,String optionOp){
        int green = R.color.green_light_faint;
        int white = R.color.white;

        ImageView optionAimageView = view.findViewById(R.id.optionAimageView);
        ImageView optionBimageView = view.findViewById(R.id.optionBimageView);
        ImageView optionCimageView = view.findViewById(R.id.optionCimageView);
        ImageView optionDimageView = view.findViewById(R.id.optionDimageView);

        LinearLayout optionA = view.findViewById(R.id.optionA);
        LinearLayout optionB = view.findViewById(R.id.optionB);
        LinearLayout optionC = view.findViewById(R.id.optionC);
        LinearLayout optionD = view.findViewById(R.id.optionD);


        switch (optionOp) {
            case "A":
                optionAimageView.setImageResource(R.drawable.circleincircle);
                optionBimageView.setImageResource(R.drawable.black_circle);
                optionCimageView.setImageResource(R.drawable.black_circle);
                optionDimageView.setImageResource(R.drawable.black_circle);
                optionA.setBackgroundResource(green);
                optionB.setBackgroundResource(white);
                optionC.setBackgroundResource(white);
                optionD.setBackgroundResource(white);
                break;
            case "B":
                optionBimageView.setImageResource(R.drawable.circleincircle);
                optionAimageView.setImageResource(R.drawable.black_circle);
                optionCimageView.setImageResource(R.drawable.black_circle);
                optionDimageView.setImageResource(R.drawable.black_circle);
                optionB.setBackgroundResource(green);
                optionA.setBackgroundResource(white);
                optionC.setBackgroundResource(white);
                optionD.setBackgroundResource(white);
                break;
            case "C":
                optionCimageView.setImageResource(R.drawable.circleincircle);
                optionAimageView.setImageResource(R.drawable.black_circle);
                optionBimageView.setImageResource(R.drawable.black_circle);
                optionDimageView.setImageResource(R.drawable.black_circle);
                optionC.setBackgroundResource(green);
                optionB.setBackgroundResource(white);
                optionA.setBackgroundResource(white);
                optionD.setBackgroundResource(white);
                break;
            case "D":
                optionDimageView.setImageResource(R.drawable.circleincircle);
                optionAimageView.setImageResource(R.drawable.black_circle);
                optionCimageView.setImageResource(R.drawable.black_circle);
                optionBimageView.setImageResource(R.drawable.black_circle);
                optionD.setBackgroundResource(green);
                optionB.setBackgroundResource(white);
                optionC.setBackgroundResource(white);
                optionA.setBackgroundResource(white);
                break;
            default:
                optionBimageView.setImageResource(R.drawable.black_circle);
                optionAimageView.setImageResource(R.drawable.black_circle);
                optionCimageView.setImageResource(R.drawable.black_circle);
                optionDimageView.setImageResource(R.drawable.black_circle);
                optionB.setBackgroundResource(white);
                optionC.setBackgroundResource(white);
                optionD.setBackgroundResource(white);
                optionA.setBackgroundResource(white);
                break;
        }
    }
}
