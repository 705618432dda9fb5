/*
 * Shows five fixed yes/no screening questions in a RecyclerView and keeps the confirm button
 * disabled until every question has an answer. The adapter reports each choice through
 * onQuestionAnswered, which records the position and recomputes isAllNo. On submit, an all-no
 * questionnaire forwards the patient_info parcelable from the arguments to RoomAndTimeFragment in
 * the same container with a back-stack entry, while any yes shows a dialog whose click finishes
 * the activity. Answers and answered positions are kept across state saving under three bundle
 * keys, and onRestoreState needs the questions and adapter built by initView.
 */
package org.pelnolia.app.xray;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.ctmri.QueryPatientOrderTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.widget.dialog.DialogTools;

public class MRIQuestionnaireFragment extends StateFragment implements QuestionAdapter.OnQuestionAnsweredListener {
    private RecyclerView recyclerView;
    private QuestionAdapter adapter;
    private List<QuestionModel> questions;
    /**
     * Submission is allowed when this set's size equals the question count; because it is a set,
     * answering the same question twice adds nothing.
     */
    private Set<Integer> answeredQuestions = new HashSet<>(); // 記錄哪些問題已回答
    private Button btnConfirm;
    private Toolbar toolBar;

    private QueryPatientOrderTask.Result result;

    /**
     * Starts true and is only recomputed inside updateSubmitButtonState once all questions are
     * answered; handleSubmit reads it to choose the next step.
     */
    boolean isAllNo = true;

    private static final String STATE_ANSWERS = "answers";
    private static final String STATE_IS_ANSWERED = "is_answered";
    private static final String STATE_ANSWERED_QUESTIONS = "answered_questions";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The patient order is kept as received and passed on unchanged to the next fragment
            // on an all-no submit.
            result = (QueryPatientOrderTask.Result) getArguments().getParcelable("patient_info");
            DebugLog.d("nick", "result_MRIQ_Cr: " + new Gson().toJson(result));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so this fragment's toolbar becomes the activity's action bar each
        // time the fragment is shown, but only when hosted by an AppCompatActivity.
        if(context instanceof AppCompatActivity) {
            AppCompatActivity activity = ((AppCompatActivity)context);
            activity.setSupportActionBar(toolBar);

            String title1 = "檢查前評估";
            TextView titleTextView = toolBar.findViewById(R.id.title);
            titleTextView.setText(title1);

            // The built-in title is blanked because the visible title is the TextView inside the
            // toolbar layout.
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation pops the back stack instead of finishing the activity.
                    getFragmentManager().popBackStack();
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mri_questionnaire, container, false);
        initView(view);
        // toolBar is assigned in initView here, before onResume reads it.
        btnConfirm.setOnClickListener(v -> handleSubmit());
        return view;
    }

    private void initView(View view) {
        // The list is rebuilt on each view creation, so earlier answers come back only through
        // onRestoreState.
        questions = new ArrayList<>();
        questions.add(new QuestionModel("問題一.身上是否有裝置(心律調節器)?"));
        questions.add(new QuestionModel("問題二.是否曾接受(腦部動脈瘤手術)?"));
        questions.add(new QuestionModel("問題三.是否曾放置(血管支架)或(其他金屬植入物)?"));
        questions.add(new QuestionModel("問題四.是否曾接受(心臟瓣膜置換手術)?"));
        questions.add(new QuestionModel("問題五.兩週內是否做過大腸鏡檢查?"));

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter holds this same list instance, so answers it writes with setAnswer are read
        // here without copying.
        adapter = new QuestionAdapter(getContext(), questions);
        adapter.setOnQuestionAnsweredListener(this);
        recyclerView.setAdapter(adapter);

        toolBar = view.findViewById(R.id.toolbar);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        // Stays disabled until updateSubmitButtonState finds every position answered.
        btnConfirm.setEnabled(false);
    }

    @Override
    public void onQuestionAnswered(int position, boolean answer) {
        // 記錄該問題已回答
        answeredQuestions.add(position);
        updateSubmitButtonState();
    }

    private void updateSubmitButtonState() {
        // 判断是否所有问题都已回答
        boolean allAnswered = answeredQuestions.size() == questions.size();

        // 只有所有问题都已回答时才启用按钮
        if (allAnswered) {
            btnConfirm.setEnabled(true);
            btnConfirm.setAlpha(1f); // 启用时完全显示按钮

            String json2 = new Gson().toJson(questions);
            Log.d("nick", json2);


            // Reset before scanning, so changing a yes back to no can make the result all-no
            // again.
            isAllNo = true;

            int i = 0;
            DebugLog.v("nick", "questions.size() = " + questions.size());
            // 確認是否有回答 YES
            for(QuestionModel question : questions){
                i++;
                // Stops at the first yes; with answers no, yes, no, no, no the loop ends with i =
                // 2 and isAllNo false.
                if(question.getAnswer() == true){ //只要有一題是 YES 就會停止迴圈
                    isAllNo = false;
                    break;
                } else {
                    DebugLog.v("nick", "i = " + i);
                }
            }

            DebugLog.v("nick", "final i = " + i);
            DebugLog.v("nick", "isAllNo = " + isAllNo);

            if(isAllNo == true){
                // The text changes only in the all-no case; otherwise it keeps the text set by the
                // layout.
                btnConfirm.setText("送出");
            }

            Log.d("MainActivity", "Answered questions: " + answeredQuestions.size() + " / Total questions: " + questions.size());
        }
    }

    private void handleSubmit() {
        // 再次确认所有问题是否已回答
        if (answeredQuestions.size() == questions.size()) {
            for (int i = 0; i < questions.size(); i++) {
                QuestionModel question = questions.get(i);
                question.getQuestionText();
                question.getAnswer();
            }

            String json2 = new Gson().toJson(questions);
            Log.d("nick", json2);

            // Uses the isAllNo value computed by the last updateSubmitButtonState call.
            if(isAllNo == true) {
                Bundle bundle = new Bundle();
                DebugLog.d("nick", "result_MRIQ_de: " + new Gson().toJson(result));
                bundle.putParcelable("patient_info", result);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                RoomAndTimeFragment roomAndTimeFragment = new RoomAndTimeFragment();
                roomAndTimeFragment.setArguments(bundle);

                // The container is found as the parent of this fragment's view, and adding to the
                // back stack lets Back return to this questionnaire.
                transaction.replace(((ViewGroup) (getView().getParent())).getId(),
                        roomAndTimeFragment, "room_and_time_fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // This casts the host to XRayAppointmentActivity to reach its fragment manager,
                // and the dialog's click closes the whole activity.
                DialogTools.showQuestionNotAllNo(((XRayAppointmentActivity) context).getSupportFragmentManager() , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getActivity().finish();
                    }
                });
            }


        } else {
            Toast.makeText(getContext(), "請回答所有問題", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // 獲取保存的答案和問題回答狀態
        boolean[] savedAnswers = savedInstanceState.getBooleanArray(STATE_ANSWERS);
        boolean[] savedIsAnswered = savedInstanceState.getBooleanArray(STATE_IS_ANSWERED);
        ArrayList<Integer> savedAnsweredQuestions = savedInstanceState.getIntegerArrayList(STATE_ANSWERED_QUESTIONS);

        // Nothing is restored unless both the answers array and the answered-position list were
        // saved.
        if (savedAnswers != null && savedAnsweredQuestions != null) {
            // 恢復每個問題的答案
            for (int i = 0; i < savedAnswers.length; i++) {
                // Saved entries beyond the current list are skipped; for example, five saved
                // answers map onto the five rebuilt questions.
                if (i < questions.size()) {  // 確保不會越界
                    // 只恢復已回答的問題
                    if (savedIsAnswered[i]) {
                        // Questions that were not answered keep their default state.
                        questions.get(i).setAnswer(savedAnswers[i]);
                    }
                }
            }

            // 重新設置已回答的問題集合
            answeredQuestions = new HashSet<>(savedAnsweredQuestions);

            // 通知適配器數據變化
            adapter.notifyDataSetChanged();

            // 更新按鈕狀態
            updateSubmitButtonState();
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // questions is null when no view was ever created, and then nothing is saved.
        if (questions == null) return;

        // 保存每個問題的答案和回答狀態
        boolean[] answers = new boolean[questions.size()];
        boolean[] isAnswered = new boolean[questions.size()];

        for (int i = 0; i < questions.size(); i++) {
            answers[i] = questions.get(i).getAnswer();
            // The answered flag is saved separately because a false entry in answers cannot tell
            // "no" from "not answered".
            isAnswered[i] = questions.get(i).isAnswered();
        }

        outState.putBooleanArray(STATE_ANSWERS, answers);
        outState.putBooleanArray(STATE_IS_ANSWERED, isAnswered);
        outState.putIntegerArrayList(STATE_ANSWERED_QUESTIONS,
                new ArrayList<>(answeredQuestions));
    }
}
