/*
 * Binds each QuestionModel to a row with its text and a yes/no RadioGroup. Each selection is
 * written straight into the shared model, and the one optional listener is notified with the row
 * position. The list is held by reference, so the owner sees the answers without any copying.
 */
package org.pelnolia.app.xray;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.R;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    private Context context;
    private List<QuestionModel> questions;

    public interface OnQuestionAnsweredListener {
        void onQuestionAnswered(int position, boolean answer);
    }

    private OnQuestionAnsweredListener questionAnsweredListener;

    public QuestionAdapter(Context context, List<QuestionModel> questions) {
        this.context = context;
        this.questions = questions;
    }

    public void setOnQuestionAnsweredListener(OnQuestionAnsweredListener listener) {
        this.questionAnsweredListener = listener;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        QuestionModel question = questions.get(position);
        holder.questionText.setText(question.getQuestionText());

        // 清除之前设置的监听
        holder.radioGroup.setOnCheckedChangeListener(null);

        // 如果问题已回答，则选中相应的选项，否则不选中任何选项
        if (question.isAnswered()) {
            if (question.getAnswer()) {
                holder.radioGroup.check(R.id.radio_yes);
            } else {
                holder.radioGroup.check(R.id.radio_no);
            }
        } else {
            holder.radioGroup.clearCheck();  // 清除选中状态
        }

        // 设置选择监听
        holder.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than radio_yes counts as no.
            boolean answer = (checkedId == R.id.radio_yes);
            question.setAnswer(answer);
            if (questionAnsweredListener != null) {
                // The position is the one captured when the row was bound, and it is the key the
                // listener uses to track answered questions.
                questionAnsweredListener.onQuestionAnswered(position, answer);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, so list changes need a notify call to show up.
        return questions.size();
    }

    public List<QuestionModel> getQuestions() {
        return questions;
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView questionText;
        RadioGroup radioGroup;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.question_text);
            radioGroup = itemView.findViewById(R.id.radio_group);
        }
    }
}
