/*
 * Runs a health-bot question-and-answer screen. The user types a question and submits it with the
 * keyboard's search action, and the fragment passes it to the HealthBotPresenter it creates in
 * onCreateView. The presenter calls back through the HealthBotView methods to show or hide a
 * loading overlay, display the answer with up to three source article names, or toast an error.
 * The greeting, answer and input groups and the next button switch between an asking state and an
 * answered state, and the next button restores the asking state. Tapping an article name opens
 * that article in DummyWebViewActivity.
 */
package org.pelnolia.app.healthBot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.healthBot.HealthBotAsk;
import org.pelnolia.app.widget.LoadingFragment;

public class HealthBotFragment extends StateFragment implements HealthBotView {

    private TextInputEditText etQuestion;
    private TextView tvQuestion, tvAnswer, tvArticle_1, tvArticle_2, tvArticle_3;
    private Button btnNext;
    private HealthBotPresenter presenter;
    private LoadingFragment loadingFragment;
    private LinearLayout llGreeting, llAnswer, llInput;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_health_bot, container, false);
        initView(mView);
        // The presenter is created after initView, so every view field is set before any callback
        // can reach it.
        presenter = new HealthBotPresenter(this, getContext());

        etQuestion.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text is checked before the action ID, so any editor action on an empty
                // field shows the prompt and returns false. requireNonNull throws if getText
                // returns null.
                if(Objects.requireNonNull(etQuestion.getText()).toString().isEmpty()) {
                    Toast.makeText(getContext(), "請輸入問題", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Only the search action submits and returns true to consume the event. Other
                // actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String question = v.getText().toString();
                    askHealthBot(question);
                    // 隱藏鍵盤
                    View currentFocus = requireActivity().getCurrentFocus();
                    // getCurrentFocus is null when no view has focus, and then hiding the keyboard
                    // is skipped.
                    if (currentFocus != null) {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the asking state: it clears the question, answer and article labels,
                // shows the input and greeting groups, and hides the answer group and this button.
                etQuestion.setText("");
                tvQuestion.setText("");
                tvAnswer.setText("");
                tvArticle_1.setText("");
                tvArticle_2.setText("");
                tvArticle_3.setText("");
                llInput.setVisibility(View.VISIBLE);
                llGreeting.setVisibility(View.VISIBLE);
                llAnswer.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            }
        });


        // Each label opens whatever name it currently shows, so an empty label still calls
        // showArticle.
        tvArticle_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticle(tvArticle_1);
            }
        });
        tvArticle_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticle(tvArticle_2);
            }
        });
        tvArticle_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticle(tvArticle_3);
            }
        });

        return mView;
    }


    public void showArticle(TextView tvArticleID){
        // The article ID is the text before the first ".md". For example, "diet_tips.md" splits to
        // "diet_tips". Text without ".md" is used whole.
        String articleID = tvArticleID.getText().toString().split("\\.md")[0];
        Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://hospital-app.example/api/v1/hedu-bot/article/" + articleID);
        bundle.putString("title", "");
        bundle.putBoolean("show_exit", true);
        bundle.putBoolean("close_connection", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void initView(View mView){
        etQuestion = mView.findViewById(R.id.et_health_question);
        tvQuestion = mView.findViewById(R.id.tv_question);
        tvAnswer = mView.findViewById(R.id.tv_answer);
        tvArticle_1 = mView.findViewById(R.id.tv_article_1);
        tvArticle_2 = mView.findViewById(R.id.tv_article_2);
        tvArticle_3 = mView.findViewById(R.id.tv_article_3);
        btnNext = mView.findViewById(R.id.btn_next);
        llGreeting = mView.findViewById(R.id.ll_greeting);
        llAnswer = mView.findViewById(R.id.ll_answer);
        llInput = mView.findViewById(R.id.ll_input);

        // Starting state: the greeting is visible and the answer group and next button are hidden.
        // llInput keeps its layout visibility.
        llGreeting.setVisibility(View.VISIBLE);
        llAnswer.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
    }

    private void askHealthBot(String question){
        // Switches to the answer layout and echoes the question before the request is sent, so the
        // echo appears during loading and stays if the request fails.
        llGreeting.setVisibility(View.GONE);
        llAnswer.setVisibility(View.VISIBLE);
        tvQuestion.setText(String.format("你要問%s嗎？", question));
        if(presenter!=null){
            presenter.askHealthBot(question);
        }
    }

    @Override
    public void showBotResponse(HealthBotAsk.Result result) {
        // The answer text is set for every return code, but article labels are filled only when
        // getRtnCode is 1.
        tvAnswer.setText(result.getAnswer());
        if(result.getRtnCode() ==1) {
            // Each of the first three non-null sources fills one label, and sources after the
            // third are ignored. With two sources, labels 1 and 2 are set and label 3 keeps its
            // earlier text, which the next button clears.
            if(result.getSources()!=null && !result.getSources().isEmpty()){
                if(result.getSources().get(0)!=null){
                    tvArticle_1.setText(result.getSources().get(0).getFile_name());
                }
                if(result.getSources().size()>1 && result.getSources().get(1)!=null){
                    tvArticle_2.setText(result.getSources().get(1).getFile_name());
                }
                if(result.getSources().size()>2 && result.getSources().get(2)!=null){
                    tvArticle_3.setText(result.getSources().get(2).getFile_name());
                }
            }
        }else{
            // Any return code other than 1 blanks all three labels.
            tvArticle_1.setText("");
            tvArticle_2.setText("");
            tvArticle_3.setText("");
        }
        // Clearing and hiding the input leaves the next button as the only way to ask again.
        etQuestion.setText("");
        etQuestion.clearFocus();
        llInput.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String errorMessage) {
        // Only a toast is shown. showBotResponse is not called, so the input group stays visible
        // and the user can type the question again.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // Each call adds a new LoadingFragment over health_bot_container and keeps it in the field
        // so hideLoading can remove it. commitAllowingStateLoss lets the commit go ahead even
        // after the state has been saved.
        loadingFragment = new LoadingFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.health_bot_container, loadingFragment, "loading_fragment");
        ((FragmentTransaction) ft).commitAllowingStateLoss();
    }

    @Override
    public void hideLoading() {
        // The overlay is removed only if it exists and is visible. A null fragment manager skips
        // removal.
        if (loadingFragment != null) {
            if (loadingFragment.isVisible()) {
                FragmentManager fragmentManager = getFragmentManager();
                if(fragmentManager!=null){
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(loadingFragment);
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
