/*
 * Shows a division's registration-progress screen: it reads a hospital code and division data from
 * the arguments, asks ConsultingProgressStatusPresenter for progress, and renders the sections
 * through TimeDivisionAdapter. A refresh button repeats the request and stamps the time. The
 * presenter hands results back through upDateDoctorSchedRecyclerView, and row taps come back
 * through onItemClick, which either re-requests with the tapped entry or collapses every expanded
 * entry. A second path, HospProgressRecyclerViewAdapter with one nested doctor list per section,
 * built from locally generated sample sections, embeds at most one
 * ConsultingProgressNumberFragment inside a tapped doctor row. That fragment is tracked by a
 * shared tag, the consultingProgressNumberFragment field and the arrow view held in preIvExpand,
 * and onStop removes it if it is still attached.
 */
package org.pelnolia.app.inquire.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.data_model.Gender;
import org.pelnolia.app.network.api.inquire.RegProgressTask;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.Utility;

/*  說明 : 掛號進度主頁 Fragment*/
public class ConsultingProgressStatusFragment extends StateFragment implements
        ConsultingProgressStatusView,
        TimeDivisionAdapter.OnItemClickListener {

    /**
     * Tag under which the single number fragment is added; the click handler and onStop look it up
     * by this tag to decide whether one is showing.
     */
    private static final String TAG_PROGRESS_NUMBER_FRAGMENT = "progress_number_fragment";

    private static final String TAG = ConsultingProgressStatusFragment.class.getName();

    /**
     * Argument keys the caller fills in; onCreateView reads the hospital code and division parcel,
     * and onResume reads the division name for the toolbar title.
     */
    public static final String TAG_HOSPITAL_CODE = "hospital_code";
    public static final String TAG_DIVISION = "division";
    public static final String TAG_DIVISION_NAME = "division_name";
    private ConsultingProgressStatusPresenter consultingProgressStatusPresenter;
    /**
     * Holds the same list the presenter last delivered; onItemClick walks and mutates it in place
     * and then hands it back to timeDivisionAdapter.
     */
    private List<ConsultingProgressModel> consultingProgressModelList;
    private Toolbar toolBar;
    private TextView tvRefreshTime;
    private Button btnRefresh;
    private RecyclerView recyclerView;
    private TimeDivisionAdapter timeDivisionAdapter;
    private HospProgressRecyclerViewAdapter progressAdapter;
    private LinearLayout emptyProgressLayout;

    /**
     * Expand arrow of the row whose number fragment is currently shown, hidden while open;
     * collapseView(null, false) makes it visible again, so it must be set by an earlier
     * collapseView(..., true) call.
     */
    private ImageView preIvExpand;
    /**
     * Live instance of the number fragment; removeProgressNumberFragment dereferences it and then
     * nulls it, so removal assumes an add happened first.
     */
    private ConsultingProgressNumberFragment consultingProgressNumberFragment;
    private String hospitalCode;
    private GetFindDivisionTask.Result.Data divisionData;

    /**
     * Template sections that getFakeSchedList samples from; setFakeData appends to it without
     * clearing, so each call adds three more sections.
     */
    private ArrayList<ConsultingProgressModel> hospProgressModels = new ArrayList<>();

    public ConsultingProgressStatusFragment() {
    }

    /**
     * Builds the view, wires the presenter and adapter, then fires the first progress request with
     * no selected entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consulting_progress_status, container, false);
        consultingProgressStatusPresenter = new ConsultingProgressStatusPresenter(this, context);

        toolBar = view.findViewById(R.id.toolbar);
        tvRefreshTime = view.findViewById(R.id.tv_refresh_time);
        btnRefresh = view.findViewById(R.id.btn_refresh);
        recyclerView = view.findViewById(R.id.rv_progress_status);
        emptyProgressLayout = view.findViewById(R.id.ll_no_progress);

        // 取值
        if (getArguments() != null) {
            // Both values stay null when no arguments were supplied, and they are passed to the
            // presenter as they are.
            hospitalCode = getArguments().getString(TAG_HOSPITAL_CODE);
            divisionData = getArguments().getParcelable(TAG_DIVISION);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts on an empty list, so the screen shows no rows until the presenter
        // responds through upDateDoctorSchedRecyclerView.
        consultingProgressModelList = new ArrayList<>();
        timeDivisionAdapter = new TimeDivisionAdapter(context, consultingProgressModelList);
        timeDivisionAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(timeDivisionAdapter);

        // 設置初始更新日期時間
        tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
        // A refresh sends the same request as the initial load, with a null entry so no row is
        // targeted, and stamps the time at which the request was sent.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consultingProgressStatusPresenter.callRegProgressAPI(hospitalCode, divisionData, null);
                tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
            }

        });

        // Presenter instance / call API
        consultingProgressStatusPresenter.callRegProgressAPI(hospitalCode, divisionData, null);

        return view;
    }

    /**
     * Installs the toolbar as the action bar each time the fragment resumes, then sets the title,
     * enables the up arrow and hides MainActivity's bottom navigation.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) this.context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");

            TextView tvTitle = toolBar.findViewById(R.id.title);
            // Title is the division name followed by 門診; when the argument is absent the default
            // 科別 is used instead.
            tvTitle.setText(String.format("%s門診", getArguments().getString(TAG_DIVISION_NAME, "科別")));
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            // 返回按鈕 點擊後移除 Fragment
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((MainActivity) this.context).hideBottomNavigation();
        }
    }

    /**
     * Before stopping, drops any number fragment still attached, so it does not outlive this
     * screen.
     */
    @Override
    public void onStop() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // 保險起見再做一次判斷 若掛號資訊 Fragment 尚未關閉則關閉之
        if (fragmentManager.findFragmentByTag(TAG_PROGRESS_NUMBER_FRAGMENT) != null) {
            // Passes an already started transaction; removeProgressNumberFragment commits it.
            removeProgressNumberFragment(fragmentTransaction);
        }

        super.onStop();
    }


    /**
     * Switches the list to the section/doctor adapter, fills the templates, and shows one random
     * sample of them.
     */
    private void populateRecyclerView() {
        progressAdapter = new HospProgressRecyclerViewAdapter(context, getFragmentManager());
        recyclerView.setAdapter(progressAdapter);
        setFakeData();
        refreshData();
    }

    /**
     * Picks a random sample; on null or empty it swaps the list for the "no progress" layout and
     * leaves the adapter's data untouched.
     */
    private void refreshData() {
        ArrayList<ConsultingProgressModel> fakeSchedList = getFakeSchedList();
        if (fakeSchedList == null || fakeSchedList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyProgressLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyProgressLayout.setVisibility(View.GONE);
        }

        // The getter returns the adapter's own list, so clearing and refilling it here changes
        // what the adapter binds; notifyDataSetChanged then redraws every row.
        ArrayList<ConsultingProgressModel> progressModelArrayList = progressAdapter.getProgressModelArrayList();
        progressModelArrayList.clear();
        progressModelArrayList.addAll(fakeSchedList);
        progressAdapter.notifyDataSetChanged();
    }

    /**
     * Fills three sections (morning, afternoon, night) of five doctors each; the last argument is
     * the status code that onBindViewHolder uses to pick text colour and whether a tap opens the
     * number fragment (1 and 2 open it, other codes do not).
     */
    private void setFakeData() {
        // 上午診
        ArrayList<ConsultingProgressModel.ItemDoctorModel> doctorArrayList = new ArrayList<>();
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室003", "郭富城", "目前診號", "05", 1));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室005", "金智秀", "目前診號", "05", 1));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室006", "梁朝偉", "尚未開診", "00", 0));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.FEMALE, "診室009", "章子怡", "門診結束", "--", 3));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室004", "金泰熙", "目前診號", "05", 1));
        hospProgressModels.add(new ConsultingProgressModel("上午診", "09:00 開診", doctorArrayList));
        // 下午診
        doctorArrayList = new ArrayList<>();
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室002", "李準基", "尚未開診", "00", 0));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室003", "金泰熙", "目前診號", "05", 1));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.FEMALE, "診室005", "金智秀", "門診結束", "--", 3));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室013", "章子怡", "目前診號", "05", 1));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室016", "郭富城", "目前診號", "05", 1));
        hospProgressModels.add(new ConsultingProgressModel("下午診", "14:00 開診", doctorArrayList));

        // 夜間診
        doctorArrayList = new ArrayList<>();
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室003", "郭富城", "尚未開診", "00", 0));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室016", "梁朝偉", "目前診號", "05", 1));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室002", "李準基", "門診結束", "--", 3));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室012", "金泰熙", "目前診號", "05", 1));
        doctorArrayList.add(new ConsultingProgressModel.ItemDoctorModel(Gender.MALE, "診室008", "章子怡", "目前診號", "05", 1));
        hospProgressModels.add(new ConsultingProgressModel("夜間診", "18:00 開診", doctorArrayList));
    }

    /**
     * Returns null for about one call in nine, otherwise a copy of each template section keeping
     * each doctor with one-in-two odds.
     */
    private ArrayList<ConsultingProgressModel> getFakeSchedList() {
        Random random = new Random();
        // nextInt(9) yields 0 to 8, and only 4 satisfies i % 5 == 4; for example i = 8 gives 3, so
        // a list is built.
        int i = random.nextInt(9);

        // 隨機數為 4 時回傳 null -> 無門診排程
        if (i % 5 == 4) {
            return null;
        } else {
            // 每個 section 隨機挑選醫生
            ArrayList<ConsultingProgressModel> listParent = new ArrayList<>();
            for (int j = 0; j < hospProgressModels.size(); j++) {
                ConsultingProgressModel hospProgressModel = hospProgressModels.get(j);
                ArrayList<ConsultingProgressModel.ItemDoctorModel> listItem = new ArrayList<>();
                for (int k = 0; k < hospProgressModel.getItemArrayList().size(); k++) {
                    // nextInt(2) is 0 or 1, so this keeps the doctor exactly when the draw is 1; a
                    // section may end up empty, which the adapter shows as "no doctor".
                    if (random.nextInt(2) % 2 == 1) {
                        listItem.add(hospProgressModel.getItemArrayList().get(k));
                    }
                }
                // New section objects wrap new doctor lists, so the templates in
                // hospProgressModels are never modified by sampling.
                listParent.add(new ConsultingProgressModel(hospProgressModel.getSectionName(), hospProgressModel.getSectionStart(), listItem));
            }
            return listParent;
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Pops the top back-stack entry of this fragment's manager; the toolbar's navigation click
     * calls this.
     */
    public void onBackPressed() {
        // 返回按鈕移除 Fragment
        this.getFragmentManager().popBackStack();
    }

    /**
     * Presenter callback: replaces the field with the delivered list before passing it on, so
     * later clicks act on the list the adapter is showing.
     */
    @Override
    public void upDateDoctorSchedRecyclerView(List<ConsultingProgressModel> progressModelList) {
        consultingProgressModelList = progressModelList;
        timeDivisionAdapter.upDataAdapter(consultingProgressModelList);
    }

    /**
     * Outer adapter: one row per session section, each row hosting its own RecyclerView of
     * doctors.
     */
    class HospProgressRecyclerViewAdapter extends RecyclerView.Adapter<HospProgressRecyclerViewAdapter.HospProgressViewHolder> {

        /**
         * Starts empty and is filled in place by refreshData through getProgressModelArrayList.
         */
        private ArrayList<ConsultingProgressModel> consultingProgressModels = new ArrayList<>();
        private Context context;
        private FragmentManager manager;

        HospProgressRecyclerViewAdapter(Context context, FragmentManager manager) {
            this.context = context;
            this.manager = manager;
        }


        @Override
        public HospProgressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hosp_progress_layout, viewGroup, false);
            return new HospProgressViewHolder(view);
        }

        /**
         * Binds section name and start time, then either shows the "no doctor" text or a nested
         * doctor list.
         */
        @Override
        public void onBindViewHolder(final HospProgressViewHolder holder, int i) {
            // 取出當前 item
            ConsultingProgressModel consultingProgressModel = consultingProgressModels.get(i);
            // 設置當前 item 內容
            holder.sectionName.setText(consultingProgressModel.getSectionName());
            holder.sectionStart.setText(consultingProgressModel.getSectionStart());

            ArrayList<ConsultingProgressModel.ItemDoctorModel> listItem = consultingProgressModel.getItemArrayList();
            // A null or empty doctor list hides the nested RecyclerView, so an empty section still
            // shows its header.
            if (listItem == null || listItem.isEmpty()) {
                holder.noDoctor.setVisibility(View.VISIBLE);
                holder.itemRecyclerView.setVisibility(View.GONE);
            } else {
                holder.noDoctor.setVisibility(View.GONE);
                holder.itemRecyclerView.setVisibility(View.VISIBLE);

                holder.itemRecyclerView.setHasFixedSize(true);
                holder.itemRecyclerView.setNestedScrollingEnabled(false);
                LinearLayoutManager subManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                holder.itemRecyclerView.setLayoutManager(subManager);
                // A fresh child adapter is built on every bind and gets the section position i,
                // which it needs to build unique container IDs for its rows.
                ItemDoctorProgressRecyclerViewAdapter doctorProgressRecyclerViewAdapter = new ItemDoctorProgressRecyclerViewAdapter(context, manager, listItem, i);
                holder.itemRecyclerView.setAdapter(doctorProgressRecyclerViewAdapter);
            }
        }


        @Override
        public int getItemCount() {
            return consultingProgressModels.size();
        }

        class HospProgressViewHolder extends RecyclerView.ViewHolder {
            private TextView sectionName;
            private TextView sectionStart;
            private RecyclerView itemRecyclerView;
            private TextView noDoctor;

            public HospProgressViewHolder(View itemView) {
                super(itemView);
                sectionName = itemView.findViewById(R.id.tv_section_name);
                sectionStart = itemView.findViewById(R.id.tv_section_start);
                itemRecyclerView = itemView.findViewById(R.id.rv_opd_dr);
                noDoctor = itemView.findViewById(R.id.tv_no_doctor);
            }
        }

        /**
         * Returns the backing list itself, not a copy; callers mutating it must notify the
         * adapter.
         */
        public ArrayList<ConsultingProgressModel> getProgressModelArrayList() {
            return this.consultingProgressModels;
        }

        /**
         * Inner adapter listing one section's doctors; tapping a doctor with status 1 or 2 toggles
         * the number fragment inside that row.
         */
        class ItemDoctorProgressRecyclerViewAdapter extends RecyclerView.Adapter<ItemDoctorProgressRecyclerViewAdapter.ItemDoctorProgressViewHolder> {


            private Context context;
            private FragmentManager manager;
            private ArrayList<ConsultingProgressModel.ItemDoctorModel> arrayList;
            /**
             * Section index, combined with the row index in generateRId so that containers in
             * different sections get different IDs.
             */
            private int parentPos;

            ItemDoctorProgressRecyclerViewAdapter(Context context, FragmentManager manager,
                                                  ArrayList<ConsultingProgressModel.ItemDoctorModel> arrayList,
                                                  int parentPos) {
                this.context = context;
                this.manager = manager;
                this.arrayList = arrayList;
                this.parentPos = parentPos;
            }

            @Override
            public ItemDoctorProgressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_doctor_progress_layout, viewGroup, false);
                return new ItemDoctorProgressViewHolder(view);
            }

            /**
             * Loads the photo, fills the texts, colours the number by status, assigns the row's
             * container ID and sets or clears the tap handler.
             */
            @Override
            public void onBindViewHolder(final ItemDoctorProgressViewHolder holder, final int i) {
                final ConsultingProgressModel.ItemDoctorModel itemDoctorModel = arrayList.get(i);
                RequestOptions requestOptions = new RequestOptions();
                // Every gender uses the new-user icon while loading; only the failure image
                // differs (male or female doctor icon, or the new-user icon otherwise).
                switch (itemDoctorModel.getGender()) {
                    case MALE:
                        requestOptions.placeholder(R.drawable.ic_profile_new_user);
                        requestOptions.error(R.drawable.ic_profile_doctor_m);
                        break;
                    case FEMALE:
                        requestOptions.placeholder(R.drawable.ic_profile_new_user);
                        requestOptions.error(R.drawable.ic_profile_doctor_f);
                        break;
                    default:
                        requestOptions.placeholder(R.drawable.ic_profile_new_user);
                        requestOptions.error(R.drawable.ic_profile_new_user);
                        break;
                }
                // Glide applies the gender options and then a circular crop before drawing into
                // the profile image.
                Glide.with(context)
                        .load(Utility.getDoctorPhoto(context, arrayList.get(i)))
                        .apply(requestOptions)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(holder.ivProfileDoctor);
                holder.tvRoomNo.setText(itemDoctorModel.getRoomNo());
                holder.tvDoctorName.setText(itemDoctorModel.getDoctorName());
                holder.tvCurrentProgressNumber.setText(itemDoctorModel.getCurrentProgressNumber());
                holder.tvOutpatientStatusDescription.setText(itemDoctorModel.getOutpatientStatusDescription());

                // Codes 1 and 2 show the number in black and every other code in warm grey; the
                // tap branch below sets the same colours again.
                switch (itemDoctorModel.getOutpatientStatusCode()) {
                    case 1: // 目前診號
                    case 2:
                        holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(context, R.color.black));
                        break;
                    default:
                        holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                        break;
                }

                // 將 LinearLayout (ll_progress_number) 當作一個 Fragment 容器 ;
                // 並給 LinearLayout setID(int) 使其不重複！
                // IDRule = LinearLayout 原本 ID + (父層 section position)x1000 + (子層 Item position) + 2
                holder.llProgressNumber.setId(generateRId(R.id.ll_progress_number, parentPos, i));


                // 醫生診號進度點擊監聽
                if (itemDoctorModel.getOutpatientStatusCode() == 1 || itemDoctorModel.getOutpatientStatusCode() == 2) {
                    // 點擊可顯示 Fragment
                    // 若無 ProgressNumberFragment -> add()
                    // 若有存在 ProgressNumberFragment - > remove() && 若點的是另外一個 Item -> add()
                    holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(context, R.color.black));

                    // Only codes 1 and 2 get a tap handler; rebinding a recycled row to another
                    // status reaches the else branch, which clears the old handler.
                    holder.llItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = manager;
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // 判斷是否有 ProgressNumberFragment
                            Fragment progressNumberFragment = fragmentManager.findFragmentByTag(TAG_PROGRESS_NUMBER_FRAGMENT);

                            // collapse = true 表示此 Item 未摺疊，反之 false 為摺疊
                            boolean collapse = holder.ivExpand.getVisibility() == View.VISIBLE;
                            // With no fragment showing, hide this row's arrow, remember it in
                            // preIvExpand, and add the fragment into this row's container.
                            if (progressNumberFragment == null) {
                                // 若無 Fragment -> add()
                                // 摺疊此 view 並記錄下來下一個點擊的將自動復原
                                collapseView(holder.ivExpand, true);
                                addProgressNumberFragment(fragmentTransaction, holder);

                            } else {
                                // 若有 Fragment -> remove()
                                collapseView(null, false);
                                // Restore the previously hidden arrow and commit the removal; that
                                // transaction is then spent, so a new one is begun for any add.
                                removeProgressNumberFragment(fragmentTransaction);

                                // collapse was read before the restore, so it is true only when
                                // this row's arrow was visible, i.e. a different row was open;
                                // tapping the open row just closes it.
                                if (collapse) {
                                    // 此時若點的是同一個 Item 則復原；反之會在 remove 那個 Fragment 後 insert 新 Fragment
                                    collapseView(holder.ivExpand, true);
                                    FragmentTransaction fragTran = manager.beginTransaction();
                                    addProgressNumberFragment(fragTran, holder);
                                }
                            }

                        }
                    });
                } else {
                    // 其他 status code : 0 = 尚未開診 ; 3 = 門診結束 -> 點擊事件 null
                    holder.tvCurrentProgressNumber.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                    // Codes 0 (not yet open) and 3 (session ended) get no handler, so taps on
                    // those rows do nothing.
                    holder.llItemLayout.setOnClickListener(null);
                }
            }


            @Override
            public int getItemCount() {
                return arrayList.size();
            }

            class ItemDoctorProgressViewHolder extends RecyclerView.ViewHolder {


                private LinearLayout llItemLayout;
                private ImageView ivProfileDoctor;
                private TextView tvRoomNo;
                private TextView tvDoctorName;
                private TextView tvCurrentProgressNumber;
                private TextView tvOutpatientStatusDescription;
                private ImageView ivExpand;
                private LinearLayout llProgressNumber;


                public ItemDoctorProgressViewHolder(View itemView) {
                    super(itemView);

                    llItemLayout = itemView.findViewById(R.id.ll_item_layout);
                    ivProfileDoctor = itemView.findViewById(R.id.iv_profile_doctor);
                    tvRoomNo = itemView.findViewById(R.id.tv_room_number);
                    tvDoctorName = itemView.findViewById(R.id.tv_doctor_name);
                    tvCurrentProgressNumber = itemView.findViewById(R.id.tv_current_progress_number);
                    tvOutpatientStatusDescription = itemView.findViewById(R.id.tv_outpatient_status_description);
                    ivExpand = itemView.findViewById(R.id.iv_expand);
                    llProgressNumber = itemView.findViewById(R.id.ll_progress_number);
                }

            }


            /**
             * Shared by every child adapter through the outer preIvExpand field, so only one arrow
             * is tracked across all sections at a time.
             */
            private void collapseView(ImageView imageView, boolean collapse) {
                // The true branch needs a non-null view; the false branch needs preIvExpand
                // already set by an earlier true call.
                if (collapse) {
                    imageView.setVisibility(View.GONE);
                    preIvExpand = imageView;
                } else {
                    // 若上一個狀態為 collapse ;置為 visible
                    preIvExpand.setVisibility(View.VISIBLE);
                }
            }

            /*  說明 : 生成新 ID ;
                規則 : 傳進來的 rId 加上 parentPosition 乘以 1000 再加上 position 與 2
    */
            private int generateRId(int rId, int parentPosition, int position) {
                // Example: rId + section 1 * 1000 + row 2 + 2 gives rId + 1004; IDs stay distinct
                // within a screen while each section has fewer than 1000 rows.
                int newId = 2;
                /*
                說明:
                          id[i][j] = rId + i*1000 + j + 2;

                        rId = 0 時的 new id :
                             0 | 1 | 2
                      --------------------> position
                   0 ||  2 | 3  | 4   ||
                   ||                   ||
                   1 ||  1002 | 1003 | 1004 ||
                   ||                   ||
                   2 ||  2002 | 2003 | 2004 ||

                   parentPosition |
                        |
                        V

                 */
                newId = rId + parentPosition * 1000 + position + newId;

                return newId;
            }
        }

    }

    /**
     * Handles taps from TimeDivisionAdapter; only entries whose room status description is "1"
     * react.
     */
    @Override
    public void onItemClick(View view, int sectionPosition, int itemPosition, RegProgressTask.Result.Progress progressModel) {

        // A not-yet-expanded entry triggers a new presenter request carrying that entry, and the
        // result arrives back through upDateDoctorSchedRecyclerView.
        if (progressModel.getRoom_status_description().equals("1")){
            //點擊到目前診號 才可以展開

            if (!progressModel.isExpand()){
                // Presenter instance / call API
                consultingProgressStatusPresenter.callRegProgressAPI(hospitalCode, divisionData, progressModel);
            }else {
                //isExpand = true //已經展開 點選收闔

                for (int i = 0; i < consultingProgressModelList.size(); i++) {
                    // This branch runs only when the tapped entry is expanded, so the matching
                    // entry is set to false and every other entry is too; the whole list ends up
                    // collapsed.
                    for (int j = 0; j < consultingProgressModelList.get(i).getDataBeanArrayList().size(); j++) {

                        if (consultingProgressModelList.get(i).getDataBeanArrayList().get(j).equals(progressModel)) {
                            if (progressModel.isExpand()) {
                                consultingProgressModelList.get(i).getDataBeanArrayList().get(j).setExpand(false);
                            } else {
                                consultingProgressModelList.get(i).getDataBeanArrayList().get(j).setExpand(true);
                            }
                        } else {
                            consultingProgressModelList.get(i).getDataBeanArrayList().get(j).setExpand(false);
                        }
                    }
                }

                // Pushes the mutated list back so the adapter redraws the collapsed state.
                timeDivisionAdapter.upDataAdapter(consultingProgressModelList);

            }

        }


    }


    /**
     * Adds a new number fragment into the holder's container, found by the per-row ID set in
     * onBindViewHolder, under the shared tag, then commits.
     */
    private void addProgressNumberFragment(FragmentTransaction fragmentTransaction,
                                           HospProgressRecyclerViewAdapter.ItemDoctorProgressRecyclerViewAdapter.ItemDoctorProgressViewHolder holder) {
        consultingProgressNumberFragment = new ConsultingProgressNumberFragment();
        // The container ID must already be the generated unique one; with the shared layout ID the
        // add could land in a different row's container.
        fragmentTransaction.add(holder.llProgressNumber.getId(),
                consultingProgressNumberFragment,
                TAG_PROGRESS_NUMBER_FRAGMENT);
        fragmentTransaction.commit();
    }

    /**
     * Requires consultingProgressNumberFragment to be non-null; it calls dismiss on it, removes
     * it, clears the field and commits the given transaction.
     */
    private void removeProgressNumberFragment(FragmentTransaction fragmentTransaction) {
        consultingProgressNumberFragment.dismiss();

        // The field is nulled only after the fragment is handed to the transaction, so the removal
        // still targets the right instance.
        fragmentTransaction.remove(consultingProgressNumberFragment);
        consultingProgressNumberFragment = null;
        fragmentTransaction.commit();
    }
}
