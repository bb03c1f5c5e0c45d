/*
 * Shows a scrollable multiple-choice quiz and records which option the user taps for each
 * question. The RecyclerView calls onCreateViewHolder to inflate a quiz_card row, whose ViewHolder
 * wires up the four option images once, and onBindViewHolder to fill that row from the parallel
 * lists given to the constructor. Binding also copies the row's question, options, upper-cased
 * answer and picture into the public fixed-size arrays, while taps write "A" to "D" into
 * userAnsArray, so both can be read from outside the adapter. setOption draws the selected and
 * unselected circles, both for a tap and when a row is rebound.
 */
package com.norvitra.quix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Pattern;

public class QuizTestAdapter extends RecyclerView.Adapter<QuizTestAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Parallel lists: index i of each list belongs to question i, and the size of question sets
     * the row count, so every other list must be at least that long.
     */
    private List<String> question;
    private List<String> pic;
    private List<String> optionA;
    private List<String> optionB;
    private List<String> optionC;
    private List<String> optionD;
    private List<String> answer;

    private int marksCount=0;

    /**
     * Each array holds at most 500 rows, so a position of 500 or more falls outside them; an entry
     * is filled only when its row is bound, so rows never scrolled into view stay null.
     */
    public String[] ansArray = new String[500];
    public String[] quesArray = new String[500];
    public String[] opt_a_Array = new String[500];
    public String[] opt_b_Array = new String[500];
    public String[] opt_c_Array = new String[500];
    public String[] opt_d_Array = new String[500];
    public String[] ques_pic_Array = new String[500];
    public String[] userAnsArray = new String[500];
    private String[] userCorrectAns = new String[500];

    QuizTestAdapter(Context context, List<String> question, List<String> optionA, List<String> optionB, List<String> optionC, List<String> optionD,List<String> answer,List<String> pic){
        this.mInflater = LayoutInflater.from(context);
        this.question = question;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.answer = answer;
        this.pic = pic;

        // Every slot starts as "E", the no-answer value, which the switch in onBindViewHolder
        // passes on to the default branch of setOption so all four circles show as unselected.
        for(int i = 0;i < 500;i++){
            userAnsArray[i]="E";
        }

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView itself.
        View view = mInflater.inflate(R.layout.quiz_card, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the Question TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String myQuestion = question.get(position);
        String myOptionA = optionA.get(position);
        String myOptionB = optionB.get(position);
        String myOptionC = optionC.get(position);
        String myOptionD = optionD.get(position);
        String picRes = pic.get(position);


        // The answer is stored upper-cased, so "b" becomes "B" and matches the letters that the
        // option taps record in userAnsArray.
        ansArray[position] = answer.get(position).toUpperCase();
        quesArray[position] = question.get(position);
        opt_a_Array[position] = optionA.get(position);
        opt_b_Array[position] = optionB.get(position);
        opt_c_Array[position] = optionC.get(position);
        opt_d_Array[position] = optionD.get(position);
        ques_pic_Array[position] = pic.get(position);

        // The question text must contain "<position+1>. ". For example, row 0 holds "Q1. What..."
        // and qNo is "1". Only its first occurrence, taken literally, splits the text.
        String qNo = String.valueOf(position+1);

        //Splitting Question number from Quiz Questions 1. Question
        String[] questionArray = myQuestion.split(Pattern.quote(qNo+". "), 2);

        //inserting new line after every question and options
        myQuestion = questionArray[0] + " - " + qNo + "." + "\n" + myQuestion.split(Pattern.quote(qNo + ". "), 2)[1];

        // By this point row 0's "Q1. What is X" has become "Q - 1." followed by a newline and
        // "What is X".
        holder.Question.setText(myQuestion);
        holder.OptionA.setText(myOptionA);
        holder.OptionB.setText(myOptionB);
        holder.OptionC.setText(myOptionC);
        holder.OptionD.setText(myOptionD);

        // "empty" is the marker for a question with no picture; a recycled row hides the last one.
        if(!picRes.equals("empty")){
            // setPic also makes the image visible again, because this holder may have been set to
            // GONE when it last showed a row without a picture.
            holder.setPic(holder.itemView,picRes);
        } else {
            holder.itemView.findViewById(R.id.questionPic).setVisibility(View.GONE);
        }

        //Set selected option click
        String userAns  = userAnsArray[position];
        // A recycled holder still shows the previous row's circles, so the stored choice for this
        // position is redrawn on every bind; lower-case letters are accepted too, and "E" or any
        // other value clears all four.
        switch (userAns){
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

        /**
         * Listeners are attached once per holder, not on every bind; each one reads
         * getAdapterPosition() when tapped, so after recycling a tap is recorded under the row the
         * holder currently shows.
         */
        ViewHolder(View itemView) {
            super(itemView);
            Question = itemView.findViewById(R.id.QuizQuestions);
            OptionA = itemView.findViewById(R.id.QuizOptionA);
            OptionB = itemView.findViewById(R.id.QuizOptionB);
            OptionC = itemView.findViewById(R.id.QuizOptionC);
            OptionD = itemView.findViewById(R.id.QuizOptionD);

            itemView.findViewById(R.id.optionAimageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The circles are redrawn at once, and the letter is saved so the choice
                    // survives the row being scrolled away and rebound.
                    setOption(itemView,"A");
                    userAnsArray[getAdapterPosition()] = "A";
                }
            });

            itemView.findViewById(R.id.optionBimageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOption(itemView,"B");
                    userAnsArray[getAdapterPosition()] = "B";
                }
            });

            itemView.findViewById(R.id.optionCimageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOption(itemView,"C");
                    userAnsArray[getAdapterPosition()] = "C";
                }
            });

            itemView.findViewById(R.id.optionDimageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOption(itemView,"D");
                    userAnsArray[getAdapterPosition()] = "D";
                }
            });
            // Taps elsewhere on the row reach onClick below, which passes the row's position to
            // mClickListener only if one has been set.
            itemView.setOnClickListener(this);
        }

        public void setPic(View itemView,String picRes) {
            ImageView imageView = itemView.findViewById(R.id.questionPic);
            // Picasso loads picRes in the background and fills imageView when the image arrives.
            Picasso.get().load(picRes).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the question text as supplied, before binding reformats it to "Q - n.".
        return question.get(id);
    }

    public ItemClickListener mClickListener;



    /**
     * Marks exactly one option as chosen: the circleincircle drawable goes on the image that
     * matches key and black_circle on the other three; a key other than "A" to "D" leaves all four
     * as black_circle.
     */
    public void setOption(View itemView,String key) {
        ImageView aItem = itemView.findViewById(R.id.optionAimageView);
        ImageView bItem = itemView.findViewById(R.id.optionBimageView);
        ImageView cItem = itemView.findViewById(R.id.optionCimageView);
        ImageView dItem = itemView.findViewById(R.id.optionDimageView);

        switch (key){
            case "A":
                aItem.setImageResource(R.drawable.circleincircle);
                bItem.setImageResource(R.drawable.black_circle);
                cItem.setImageResource(R.drawable.black_circle);
                dItem.setImageResource(R.drawable.black_circle);
                break;
            case "B":
                aItem.setImageResource(R.drawable.black_circle);
                bItem.setImageResource(R.drawable.circleincircle);
                cItem.setImageResource(R.drawable.black_circle);
                dItem.setImageResource(R.drawable.black_circle);
                break;
            case "C":
                aItem.setImageResource(R.drawable.black_circle);
                bItem.setImageResource(R.drawable.black_circle);
                cItem.setImageResource(R.drawable.circleincircle);
                dItem.setImageResource(R.drawable.black_circle);
                break;
            case "D":
                aItem.setImageResource(R.drawable.black_circle);
                bItem.setImageResource(R.drawable.black_circle);
                cItem.setImageResource(R.drawable.black_circle);
                dItem.setImageResource(R.drawable.circleincircle);
                break;
            default:
                aItem.setImageResource(R.drawable.black_circle);
                bItem.setImageResource(R.drawable.black_circle);
                cItem.setImageResource(R.drawable.black_circle);
                dItem.setImageResource(R.drawable.black_circle);
                break;
        }
    }
}
