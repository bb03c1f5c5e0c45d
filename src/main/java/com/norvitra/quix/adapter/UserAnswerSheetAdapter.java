/*
 * Fills quiz_answer_card rows for reviewing a finished quiz. Each row is built from parallel lists
 * that share the adapter position: question, four options, correct answer, picture and the user's
 * answer. onBindViewHolder sets the texts and the picture first. Next, setWrongOption paints the
 * user's choice red when it differs case-insensitively from the correct answer. Last, setOption
 * marks the correct option green. Both setters rewrite all four options on every call, so recycled
 * cards carry over no earlier marks; taps on a card are forwarded to an optional
 * ItemClickListener.
 */
package com.norvitra.quix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserAnswerSheetAdapter extends RecyclerView.Adapter<UserAnswerSheetAdapter.ViewHolder> {

    /**
     * Index i of every list describes question i. Each list needs at least question.size()
     * entries, because binding reads all of them at the same position.
     */
    private List<String> question;
    private List<String> optionA;
    private List<String> optionB;
    private List<String> optionC;
    private List<String> optionD;
    private List<String> answer;
    /**
     * An entry of "empty" means the question has no picture. Entries must not be null, since
     * equals is called on them.
     */
    private List<String> pic;
    /**
     * Compared with answer after upper-casing both sides, so "b" and "B" count as the same choice.
     */
    private List<String> user_ans;
    /**
     * Each bound position's correct answer is stored at that index, and the array has 500 slots.
     */
    public String[] ansArray = new String[500];
    private int marksCount = 0;


    private LayoutInflater mInflater;
    /**
     * Null until setClickListener is called; onClick checks for that.
     */
    private UserAnswerSheetAdapter.ItemClickListener mClickListener;

    // data is passed into the constructor
    public UserAnswerSheetAdapter(Context context, List<String> question, List<String> optionA, List<String> optionB, List<String> optionC, List<String> optionD, List<String> answer, List<String> pic,List<String> user_ans) {
        // Created once from the constructor's context and reused for every card.
        this.mInflater = LayoutInflater.from(context);

        this.question = question;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.answer = answer;
        this.pic = pic;

        this.user_ans=user_ans;
    }
    @NonNull
    @Override
    public UserAnswerSheetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.quiz_answer_card, parent, false);
        return new UserAnswerSheetAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserAnswerSheetAdapter.ViewHolder holder, int position) {

        String Question = question.get(position);
        String OptionA = optionA.get(position);
        String OptionB = optionB.get(position);
        String OptionC = optionC.get(position);
        String OptionD = optionD.get(position);
        String Pic = pic.get(position);
        ansArray[position]=answer.get(position);

        holder.Question.setText(Question);
        holder.OptionA.setText(OptionA);
        holder.OptionB.setText(OptionB);
        holder.OptionC.setText(OptionC);
        holder.OptionD.setText(OptionD);

        // The literal "empty" marks a question without a picture. In that case the picture view is
        // hidden, so a recycled card shows no earlier question's image.
        if (!Pic.equals("empty")) {
            holder.setPic(holder.itemView, Pic);
        } else {
            holder.itemView.findViewById(R.id.questionPic).setVisibility(View.GONE);
        }


        // mark the user's option red when it differs from the correct answer
            if (!user_ans.get(position).toUpperCase().equals(answer.get(position).toUpperCase())) {
                setWrongOption(holder.itemView, user_ans.get(position).toUpperCase());

                Log.d("touchAns",position+" "+user_ans.get(position)+ "  "+ answer.get(position)+" "+question.get(position));
            } else {
                setWrongOption(holder.itemView, "E");

            }

        // The correct option is marked after the wrong one. setOption colours the option layouts
        // and setWrongOption the inner ones, so a wrong answer shows red on one option and green
        // on another. ansArray[position] equals answer.get(position), so case "A" also passes "A".
        // Any other value, such as an empty answer, goes to default and marks nothing.
        switch (ansArray[position].toUpperCase()) {
            case "A":
                setOption(holder.itemView, answer.get(position).toUpperCase());
                break;
            case "B":
                setOption(holder.itemView, "B");
                break;
            case "C":
                setOption(holder.itemView, "C");
                break;
            case "D":
                setOption(holder.itemView, "D");
                break;

            default:
                setOption(holder.itemView, "E");
                break;
        }

    }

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

            // The whole card is the click target, not the individual options.
            itemView.setOnClickListener(this);
        }

        /**
         * Makes questionPic visible when a picture is loaded. Binding a question without one hides
         * it again.
         */
        public void setPic(View view,String s) {
            ImageView imageView = view.findViewById(R.id.questionPic);
            Picasso.get().load(s).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION when the holder has no current
            // position, and that value is passed on as is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

        }


    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the question text at id and throws for an id outside question's range.
        return question.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(UserAnswerSheetAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Each call writes all eight views. The named option gets circleincircle and
     * green_light_faint, and the others get black_circle and white. Any other string, such as "E",
     * resets all four. Matching is exact, so only uppercase letters select an option.
     */
    public void setOption(View view, String ans) {
        ImageView imageViewA = view.findViewById(R.id.optionAimageView);
        ImageView imageViewB = view.findViewById(R.id.optionBimageView);
        ImageView imageViewC = view.findViewById(R.id.optionCimageView);
        ImageView imageViewD = view.findViewById(R.id.optionDimageView);
        LinearLayout llA = view.findViewById(R.id.optionA);
        LinearLayout llB = view.findViewById(R.id.optionB);
        LinearLayout llC = view.findViewById(R.id.optionC);
        LinearLayout llD = view.findViewById(R.id.optionD);
        switch (ans) {
            case "A":
                imageViewA.setImageResource(R.drawable.circleincircle);
                imageViewB.setImageResource(R.drawable.black_circle);
                imageViewC.setImageResource(R.drawable.black_circle);
                imageViewD.setImageResource(R.drawable.black_circle);
                llA.setBackgroundResource(R.color.green_light_faint);
                llB.setBackgroundResource(R.color.white);
                llC.setBackgroundResource(R.color.white);
                llD.setBackgroundResource(R.color.white);
                break;
            case "B":
                imageViewB.setImageResource(R.drawable.circleincircle);
                imageViewA.setImageResource(R.drawable.black_circle);
                imageViewC.setImageResource(R.drawable.black_circle);
                imageViewD.setImageResource(R.drawable.black_circle);
                llB.setBackgroundResource(R.color.green_light_faint);
                llA.setBackgroundResource(R.color.white);
                llC.setBackgroundResource(R.color.white);
                llD.setBackgroundResource(R.color.white);
                break;
            case "C":
                imageViewC.setImageResource(R.drawable.circleincircle);
                imageViewA.setImageResource(R.drawable.black_circle);
                imageViewB.setImageResource(R.drawable.black_circle);
                imageViewD.setImageResource(R.drawable.black_circle);
                llC.setBackgroundResource(R.color.green_light_faint);
                llB.setBackgroundResource(R.color.white);
                llA.setBackgroundResource(R.color.white);
                llD.setBackgroundResource(R.color.white);
                break;
            case "D":
                imageViewD.setImageResource(R.drawable.circleincircle);
                imageViewA.setImageResource(R.drawable.black_circle);
                imageViewC.setImageResource(R.drawable.black_circle);
                imageViewB.setImageResource(R.drawable.black_circle);
                llD.setBackgroundResource(R.color.green_light_faint);
                llB.setBackgroundResource(R.color.white);
                llC.setBackgroundResource(R.color.white);
                llA.setBackgroundResource(R.color.white);
                break;
            default:
                imageViewB.setImageResource(R.drawable.black_circle);
                imageViewA.setImageResource(R.drawable.black_circle);
                imageViewC.setImageResource(R.drawable.black_circle);
                imageViewD.setImageResource(R.drawable.black_circle);
                llA.setBackgroundResource(R.color.white);
                llB.setBackgroundResource(R.color.white);
                llC.setBackgroundResource(R.color.white);
                llD.setBackgroundResource(R.color.white);
                break;
        }

    }

    /**
     * Works like setOption but on the inner layouts: the named one gets red_light_faint, the rest
     * white, and an unknown letter whitens all four. These are different views from the ones
     * setOption colours, so this call does not undo the green mark.
     */
    public void setWrongOption(View view, String ans) {
        LinearLayout innerOptionA = view.findViewById(R.id.innerOptionA);
        LinearLayout innerOptionB = view.findViewById(R.id.innerOptionB);
        LinearLayout innerOptionC = view.findViewById(R.id.innerOptionC);
        LinearLayout innerOptionD = view.findViewById(R.id.innerOptionD);

        switch (ans) {
            case "A":
                innerOptionA.setBackgroundResource(R.color.red_light_faint);
                innerOptionB.setBackgroundResource(R.color.white);
                innerOptionC.setBackgroundResource(R.color.white);
                innerOptionD.setBackgroundResource(R.color.white);
                break;
            case "B":
                innerOptionB.setBackgroundResource(R.color.red_light_faint);
                innerOptionA.setBackgroundResource(R.color.white);
                innerOptionC.setBackgroundResource(R.color.white);
                innerOptionD.setBackgroundResource(R.color.white);
                break;
            case "C":
                innerOptionC.setBackgroundResource(R.color.red_light_faint);
                innerOptionB.setBackgroundResource(R.color.white);
                innerOptionA.setBackgroundResource(R.color.white);
                innerOptionD.setBackgroundResource(R.color.white);
                break;
            case "D":
                innerOptionD.setBackgroundResource(R.color.red_light_faint);
                innerOptionB.setBackgroundResource(R.color.white);
                innerOptionC.setBackgroundResource(R.color.white);
                innerOptionA.setBackgroundResource(R.color.white);
                break;
            default:
                innerOptionA.setBackgroundResource(R.color.white);
                innerOptionB.setBackgroundResource(R.color.white);
                innerOptionC.setBackgroundResource(R.color.white);
                innerOptionD.setBackgroundResource(R.color.white);
                break;
        }
    }


}
