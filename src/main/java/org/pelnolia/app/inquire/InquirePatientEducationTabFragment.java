/*
 * Builds the patient-education tab: a search button, a QR-code scanner, category labels, an asthma
 * entry and a list of hot-article cards loaded from the local database. The category labels share
 * one onClick that turns the tapped view id into a class number string and opens
 * ArticleListFragment with it, while search and asthma open their own fragments. Each such
 * navigation replaces R.id.tab_inquire_container and is pushed on the back stack, so Back returns
 * to this tab. Article cards, the article label and a successful scan all open
 * DummyWebViewActivity with a url and the same three other extras. The scan button starts the
 * zxing capture screen, whose result comes back through this fragment's onActivityResult.
 */
package org.pelnolia.app.inquire;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

import org.pelnolia.app.CghScanActivity;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.inquire.education.CareSectionFragment;
import org.pelnolia.app.inquire.education.EducationHotArticleModel;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;

public class InquirePatientEducationTabFragment extends StateFragment implements View.OnClickListener {
    public final static String TAG = "org.pelnolia.app.inquire.InquirePatientEducationTabFragment";

    private OnItemClickListener itemClickListener;
    private Button btnEnterArticle;
    private Button btnScan;
    private TextView tvAllArticle,
            tvArticle,
            tvArticleDisease,
            tvArticleFood,
            tvArticleSports,
            tvArticleTest,
            tvArticleMedicine,
            tvArticleCare,
            tvArticleBaby,
            tvArticleMotherBaby,
            tvArticleOthers,
            tvAsthma;
    private LinearLayout mlinearLayout;

    public static InquirePatientEducationTabFragment newInstance(OnItemClickListener onItemClickListener) {
        InquirePatientEducationTabFragment instance = new InquirePatientEducationTabFragment();
        instance.setItemClickListener(onItemClickListener);
        return instance;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Filled on each onCreateView from the database; each entry becomes one card below, in list
     * order.
     */
    List<EducationHotArticleModel> hotArticleList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inquire_patient_education_tab, container, false);
        btnEnterArticle = (Button) rootView.findViewById(R.id.btn_enter_article);
        tvAllArticle = (TextView) rootView.findViewById(R.id.tv_all_article);
        btnScan = (Button) rootView.findViewById(R.id.btn_scan);
        tvArticle = (TextView) rootView.findViewById(R.id.tv_article);
        tvArticleDisease = (TextView) rootView.findViewById(R.id.tv_article_disease);
        tvArticleFood = (TextView) rootView.findViewById(R.id.tv_article_food);
        tvArticleSports = (TextView) rootView.findViewById(R.id.tv_article_sports);
        tvArticleTest = (TextView) rootView.findViewById(R.id.tv_body_test);
        tvArticleMedicine = (TextView) rootView.findViewById(R.id.tv_article_medicine);
        tvArticleCare = (TextView) rootView.findViewById(R.id.tv_article_medical_care);
        tvArticleBaby = (TextView) rootView.findViewById(R.id.tv_article_baby);
        tvArticleMotherBaby = (TextView) rootView.findViewById(R.id.tv_article_mother_baby);
        tvArticleOthers = (TextView) rootView.findViewById(R.id.tv_article_others);
        tvAsthma = (TextView) rootView.findViewById(R.id.tv_asthma);

        btnEnterArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyitcsUtils.addEventLog(context,FirebaseAnalyitcsUtils.TAG_INQUIRE_04_01,"文章搜尋列");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment frag = new FindArticleFragment();
                // Replacing the container and adding the transaction to the back stack lets Back
                // pop FindArticleFragment and show this tab again.
                transaction.replace(R.id.tab_inquire_container, frag, "findarticlefragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // forSupportFragment makes the scan result return to this fragment's
                // onActivityResult, where it is matched against IntentIntegrator.REQUEST_CODE.
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(InquirePatientEducationTabFragment.this);
                // Only QR codes are decoded; CghScanActivity serves as the capture screen and gets
                // the extra "intent_from" set to "patient_education" on its launch intent.
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                integrator.setCaptureActivity(CghScanActivity.class);
                integrator.setCameraId(0);
                integrator.setBeepEnabled(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.addExtra("intent_from", "patient_education");
                integrator.initiateScan(); //initiateScan()開啟相機
            }
        });
        tvArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle bundle = new Bundle();
                // This label opens a fixed web page instead of going through the category switch
                // in onClick, which is why it has its own listener.
                bundle.putString("url", "https://www.hospital.example/ec99/rwd1320/category.asp?category_id=110");
                bundle.putString("title", "");
                // show_exit and close_connection are passed to DummyWebViewActivity; every web
                // launch in this class sets the same four extras, with an empty title.
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                startIntent.putExtras(bundle);
                startActivity(startIntent);
            }
        });
        tvAsthma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyitcsUtils.addEventLog(context,FirebaseAnalyitcsUtils.TAG_INQUIRE_04_03,"氣喘");
                // Passes 1 and the label's displayed text, so the section title follows whatever
                // text the layout gives tv_asthma.
                CareSectionFragment frag = CareSectionFragment.newInstance(1, tvAsthma.getText().toString());
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.tab_inquire_container, frag, CareSectionFragment.TAG);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Read synchronously while the view is created; an empty list leaves the card container
        // with no cards.
        CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(getContext());
        hotArticleList = dbHelper.getHotArticleResult();
        mlinearLayout = (LinearLayout) rootView.findViewById(R.id.linear);

        for(int i=0 ; i<hotArticleList.size();i++){
            // attachToRoot is false, so the parent only supplies LayoutParams and the card is
            // added explicitly with addView at the end of each iteration.
            View myView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hotarticle_layout, mlinearLayout,false);
            final CardView cardView = (CardView) myView.findViewById(R.id.cd_hot_article);
            final TextView tvTitle = (TextView) myView.findViewById(R.id.tv_hot_article_title);
            final TextView tvCostName = (TextView) myView.findViewById(R.id.tv_hot_article_from);
            final ConstraintLayout cstLayout = (ConstraintLayout) myView.findViewById(R.id.constraintLayout);

            // Copied into final locals so each card's click listener keeps its own title and url
            // instead of reading the list later.
            final String title = hotArticleList.get(i).getTitle();
            final String costName = hotArticleList.get(i).getCostName();
            final String Url = hotArticleList.get(i).getUrl();
            tvTitle.setText(title);
            tvCostName.setText(costName);
            //設置顏色
            switch (i%4)
            {
                // The switch on i%4 cycles four backgrounds by position: i=0 goes to the default
                // img_card_org, 1 to blue, 2 to pink, 3 to green, and i=4 wraps back to the
                // default.
                case 1:
                    cstLayout.setBackground(getContext().getDrawable(R.drawable.img_card_blue));
                    break;
                case 2:
                    cstLayout.setBackground(getContext().getDrawable(R.drawable.img_card_pink));
                    break;
                case 3:
                    cstLayout.setBackground(getContext().getDrawable(R.drawable.img_card_green));
                    break;
                default:
                    cstLayout.setBackground(getContext().getDrawable(R.drawable.img_card_org));
                    break;
            }
            //設置點擊事件
            cstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card's title is logged as the event value before its page opens.
                    FirebaseAnalyitcsUtils.addEventLog(context,FirebaseAnalyitcsUtils.TAG_INQUIRE_04_02,title);
                    Intent startIntent = new Intent(getActivity(), DummyWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Url);
                    bundle.putString("title", "");
                    bundle.putBoolean("show_exit", true);
                    bundle.putBoolean("close_connection", true);
                    startIntent.putExtras(bundle);
                    startActivity(startIntent);
                }
            });
            //自動新增單位
            mlinearLayout.addView(myView);
        }

        // tvArticle and tvAsthma are left out because they already have their own listeners; each
        // view registered here is routed by its id in onClick.
        tvAllArticle.setOnClickListener(this);
        tvArticleDisease.setOnClickListener(this);
        tvArticleFood.setOnClickListener(this);
        tvArticleSports.setOnClickListener(this);
        tvArticleTest.setOnClickListener(this);
        tvArticleMedicine.setOnClickListener(this);
        tvArticleCare.setOnClickListener(this);
        tvArticleBaby.setOnClickListener(this);
        tvArticleMotherBaby.setOnClickListener(this);
        tvArticleOthers.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Maps a category view id to a class number string; for example, tapping tv_body_test
        // calls ToArticleFragment("4"). An id not listed matches no case, and nothing happens.
        switch (v.getId()) {
            case R.id.tv_all_article:
                //0:全部
                ToArticleFragment("0");
                break;
            case R.id.tv_article_disease:
                //1:疾病
                ToArticleFragment("1");
                break;
            case R.id.tv_article_food:
                //2:飲食
                ToArticleFragment("2");
                break;
            case R.id.tv_article_sports:
                //3:運動
                ToArticleFragment("3");
                break;
            case R.id.tv_body_test:
                //4:認識身體檢查
                ToArticleFragment("4");
                break;
            case R.id.tv_article_medicine:
                //5:認識藥物、檢驗
                ToArticleFragment("5");
                break;
            case R.id.tv_article_medical_care:
                //6:就醫指南
                ToArticleFragment("6");
                break;
            case R.id.tv_article_baby:
                //7:孩子的健康
                ToArticleFragment("7");
                break;
            case R.id.tv_article_mother_baby:
                //8:母乳哺育
                ToArticleFragment("8");
                break;
            case R.id.tv_article_others:
                //9:其它資訊
                ToArticleFragment("9");
                break;
        }
    }

    public void ToArticleFragment(String iKey_class_no) {
        // Logs the class number, then attaches it to ArticleListFragment as the "key_class_no"
        // argument before the transaction, so the number travels with the fragment as its
        // arguments.
        FirebaseAnalyitcsUtils.addEventLog(context,FirebaseAnalyitcsUtils.TAG_INQUIRE_04_03, iKey_class_no);
        Fragment frag = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_class_no", iKey_class_no);
        frag.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every category uses the same tag "FindAllFragment", and the back-stack entry lets Back
        // return to this tab.
        transaction.replace(R.id.tab_inquire_container, frag, "FindAllFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private int dpToPx(int dp) {
        return Math.round(dp * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scan results are handled here; other request codes get just the super call above.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // handle scan result
            if (resultCode == -1) {
                // Reached only when resultCode is -1, which is Activity.RESULT_OK, so a cancelled
                // scan opens nothing.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    // Contents are null when no code was read; otherwise the decoded text is
                    // passed unchanged as the url to load.
                    if (scanResult.getContents() != null) {
                        String useString = scanResult.getContents();
                        Intent startIntent = new Intent(getActivity(), DummyWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", useString);
                        bundle.putString("title", "");
                        bundle.putBoolean("show_exit", true);
                        bundle.putBoolean("close_connection", true);
                        startIntent.putExtras(bundle);
                        startActivity(startIntent);
                    }
                }
            }
        }
    }

    /**
     * No state is kept across recreation; the cards and listeners are rebuilt by onCreateView.
     */
    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
    }

    public interface OnItemClickListener {
        void onItemClick(Bundle bundle);
    }
}
