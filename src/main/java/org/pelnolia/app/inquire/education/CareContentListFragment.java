/*
 * Shows one section's care content, read from the hospital database, as a grouped list, and opens
 * an entry in a browser or through a language picker when it is chosen. newInstance stores the
 * section ID and title as arguments, and onCreate reads them back. onCreateView builds the toolbar
 * and adapter, then calls loadData, which either fills the adapter or, for a lone entry that can
 * open at once, opens it and pops this fragment. List clicks return through onItemClick to
 * openContent, which routes by content type.
 */
package org.pelnolia.app.inquire.education;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.util.DebugLog;

/**
 * Unified care content list fragment.
 * Displays content based on section ID.
 */
public class CareContentListFragment extends StateFragment
        implements CareContentAdapter.OnItemClickListener {

    private int sectionId;
    private String title;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;

    private CareContentAdapter adapter;

    // Factory method to create new instance
    public static CareContentListFragment newInstance(int sectionId, String title) {
        CareContentListFragment fragment = new CareContentListFragment();
        Bundle args = new Bundle();
        // onCreate reads these same keys back; without arguments, sectionId stays 0 and title
        // stays null.
        args.putInt(ARG_SECTION_ID, sectionId);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_SECTION_ID = "section_id";
    private static final String ARG_TITLE = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionId = getArguments().getInt(ARG_SECTION_ID);
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_care_content_list,
                container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Set toolbar title
        toolbarTitle.setText(title);

        // Setup RecyclerView with linear layout
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty so the RecyclerView is attached before loadData, called
        // synchronously below, replaces the data.
        adapter = new CareContentAdapter(context, new ArrayList<>());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Load data from database
        loadData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an AppCompatActivity can take the toolbar as its action bar; inside this branch the
        // context is also cast to MainActivity to hide the bottom navigation, so it must be that
        // class.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;

            appCompatActivity.setSupportActionBar(toolbar);
            // The action bar title is blanked because toolbarTitle, set in onCreateView, shows the
            // title.
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            ((MainActivity) context).hideBottomNavigation();
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * Load data from database based on section ID.
     * If exactly 1 valid item exists that has no language videos,
     * it is opened directly and this screen is popped.
     * Otherwise: display as list.
     */
    private void loadData() {
        CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(context);

        // Get content for the specified section
        List<CareContentModel> contents =
                dbHelper.getCareContentBySectionId(sectionId);

        // A null or empty result still calls updateData, so the list shows no rows.
        if (contents == null || contents.isEmpty()) {
            adapter.updateData(new ArrayList<>());
            return;
        }

        // Direct open applies only when the single entry passes isContentValid and is not a video
        // with rows in the video table. For example, a lone "pdf" entry with a URL opens in the
        // browser and the fragment is popped, while a lone "video" entry with two language rows is
        // listed so its tags show.
        if (contents.size() == 1) {
            CareContentModel content = contents.get(0);

            // Check if this content has a valid video
            boolean hasValidVideo = "video".equals(content.getContentType()) &&
                    !dbHelper.getCareContentVideos(content.getId()).isEmpty();

            if (isContentValid(content) && !hasValidVideo) {
                // Valid content without language videos: open directly
                openContent(content);
                if (getActivity() != null) {
                    // Pops the top back-stack entry so this one-item screen is not left behind;
                    // when detached, getActivity is null and nothing is popped.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return;
            }
            // Otherwise fall through to the list display
        }

        // Default: Display as list
        List<CareContentListItem> items = groupContentByGroupName(dbHelper, contents);
        adapter.updateData(items);
    }

    /**
     * Group content by group_name and create a list of items with headers.
     * If no group name, content appears at the top without a header.
     */
    private List<CareContentListItem> groupContentByGroupName(
            CathayHospitalDBHelper dbHelper,
            List<CareContentModel> contents) {
        // Fetched once and reused for the tags of every video row.
        Map<String, String> languageShortNames =
                dbHelper.getCareLanguageShortNames();
        List<CareContentListItem> items = new ArrayList<>();

        // Group content by group_name (preserving order)
        Map<String, List<CareContentModel>> groupedContent = new LinkedHashMap<>();

        // The LinkedHashMap keeps groups in the order each name first appears, and entries keep
        // their order within a group; null and "" both go under the "" key, whose entries get no
        // header. For example, A in "g1", B ungrouped and C in "g1" give header g1, A, C, then B.
        for (CareContentModel content : contents) {
            String groupName = content.getGroupName();
            if (groupName == null || groupName.isEmpty()) {
                groupName = "";  // Empty key for content without group
            }

            if (!groupedContent.containsKey(groupName)) {
                groupedContent.put(groupName, new ArrayList<>());
            }
            groupedContent.get(groupName).add(content);
        }

        // Build the final list
        for (Map.Entry<String, List<CareContentModel>> entry : groupedContent.entrySet()) {
            String groupName = entry.getKey();
            List<CareContentModel> groupContents = entry.getValue();

            // Add header if this is a named group
            if (!groupName.isEmpty()) {
                items.add(new CareContentHeaderItem(groupName));
            }

            // Add content items
            for (CareContentModel content : groupContents) {
                CareContentItem contentItem = new CareContentItem(content);
                // Only videos get tags, and each one costs another query for its language rows.
                if ("video".equals(content.getContentType())) {
                    List<CareContentVideoModel> languageVersions =
                            dbHelper.getCareContentVideos(content.getId());
                    contentItem.setLanguageTags(buildLanguageTags(languageVersions, languageShortNames));
                }
                items.add(contentItem);
            }
        }

        return items;
    }

    /**
     * Returns null, which the adapter shows as hidden tags, when there are no versions, no short
     * names, or no usable tag.
     */
    private String buildLanguageTags(List<CareContentVideoModel> languageVersions, Map<String, String> languageShortNames) {
        if (languageVersions.isEmpty() || languageShortNames.isEmpty()) {
            return null;
        }

        List<String> tags = new ArrayList<>();
        // The zh-TW name comes first, matching openVideo, where the content's own URL is listed
        // under the zh-TW name.
        String chineseName = languageShortNames.get("zh-TW");
        if (StringUtils.isNotBlank(chineseName)) {
            tags.add(chineseName);
        }

        for (CareContentVideoModel version : languageVersions) {
            // Versions with a blank URL are skipped, as openVideo skips them; a code without a
            // non-blank short name adds no tag, and duplicate codes add duplicate tags.
            if (version.getUrl() == null || version.getUrl().trim().isEmpty()) {
                continue;
            }

            String shortName = languageShortNames.get(version.getLanguageCode());
            if (StringUtils.isNotBlank(shortName)) {
                tags.add(shortName);
            }
        }

        if (tags.isEmpty()) {
            return null;
        }

        // For example, zh-TW "A" with versions en "B" and ja with a blank URL gives "A｜B", joined
        // by a full-width vertical bar.
        return StringUtils.join(tags, "｜");
    }

    @Override
    public void onItemClick(CareContentModel content) {
        openContent(content);
    }

    /**
     * Open content based on content type.
     * video -> Language selector dialog
     * article, pdf -> Browser
     */
    private void openContent(CareContentModel content) {
        // The log line runs before the null check; Gson turns a null content into "null".
        DebugLog.v("dev", "Opening content: " + new Gson().toJson(content));
        if (content == null || !isContentValid(content)) {
            return;
        }

        // isContentValid has already limited the type to video, article or pdf; article and pdf
        // both open their URL directly.
        if ("video".equals(content.getContentType())) {
            openVideo(content);
            return;
        }

        if ("article".equals(content.getContentType())) {
            openUrl(content.getUrl());
            return;
        }

        if ("pdf".equals(content.getContentType())) {
            openUrl(content.getUrl());
        }
    }

    /**
     * Open video with language selection dialog.
     * If no video data is available, falls back to opening the URL in browser.
     */
    private void openVideo(CareContentModel content) {
        CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(context);
        // Queried again here, because list clicks reach this method without loadData's result.
        List<CareContentVideoModel> videos = dbHelper.getCareContentVideos(content.getId());

        if (videos.isEmpty()) {
            openUrl(content.getUrl());
            return;
        }

        // A missing or blank name from the database falls back to a string resource.
        String defaultLanguageName = dbHelper.getCareLanguageName("zh-TW");
        if (defaultLanguageName == null || defaultLanguageName.trim().isEmpty()) {
            defaultLanguageName = getString(R.string.care_video_lang_default);
        }

        // languages and urls are parallel lists: index 0 is the content's own URL under the
        // default name, and each later index is one video row, so the dialog's position picks the
        // matching URL. Skipping blank URLs in both lists keeps them aligned.
        List<String> languages = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        languages.add(defaultLanguageName);
        urls.add(content.getUrl());

        for (CareContentVideoModel video : videos) {
            if (video.getUrl() == null || video.getUrl().trim().isEmpty()) {
                continue;
            }

            languages.add(video.getLanguageName());
            urls.add(video.getUrl());
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(LayoutInflater.from(context).inflate(R.layout.dialog_title_care_video_language, null))
                .setAdapter(new ArrayAdapter<>(context, R.layout.item_care_video_language, languages), (d, which) -> {
                    openUrl(urls.get(which));
                })
                .create();
        dialog.show();
    }

    /**
     * Open URL in browser.
     */
    private void openUrl(String url) {
        // Hands the URL to an activity that handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Valid means non-null, with a type and URL that are not blank after trim, and a type of
     * exactly "video", "article" or "pdf". For example, type "pdf" with URL "  " fails, as does
     * type "PDF" with any URL.
     */
    private boolean isContentValid(CareContentModel content) {
        if (content == null) {
            return false;
        }

        String contentType = content.getContentType();
        if (contentType == null || contentType.trim().isEmpty()) {
            return false;
        }

        String url = content.getUrl();
        if (url == null || url.trim().isEmpty()) {
            return false;
        }

        return "video".equals(contentType) || "article".equals(contentType) || "pdf".equals(contentType);
    }
}
