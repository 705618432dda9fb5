/*
 * Shows the first-run permission step: a list with one critical entry for storage write access,
 * whose toggle enables or disables the next button. Pressing next requests the permissions the
 * adapter reports as selected. If every critical one is granted, the bundled database files are
 * copied and the bundled HTML archives unpacked into internal storage, and then
 * FirstTimeUseStep2Fragment takes over. A denied critical permission leaves the user on this step.
 */
package org.pelnolia.app.firstTime;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelnolia.app.CheckVersionActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.FileUtils;

/**
 * 首次使用APP頁面
 */
public class FirstTimeUseStep1Fragment extends StateFragment {
    private static final String TAG = FirstTimeUseStep1Fragment.class.getCanonicalName();
    /**
     * Matched in onRequestPermissionsResult; results for any other code fall through its switch
     * untouched.
     */
    private final static int REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION = 38;
    private RecyclerView rvBranch;
    private Button btnNextStep;
    private ArrayList<PermissionData> requestPermissionDataArrayList;
    private String dbPath;
    private String htmlPath;

    private static final String SOURCE_LOCAL_HTML = "local_html";
    private static final String SOURCE_SQLITE = "sqlite";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_time_use_step1, container, false);

        rvBranch = (RecyclerView) view.findViewById(R.id.rv_branch);
        rvBranch.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvBranch.setLayoutManager(layoutManager);
        btnNextStep = view.findViewById(R.id.btn_next_step);
        populateRecyclerView();

        return view;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(@Nullable Bundle inState) {

    }

    private void populateRecyclerView() {
        requestPermissionDataArrayList = new ArrayList<>();
        PermissionData writeExternalPermission = new PermissionData();
        writeExternalPermission.setPermissionKey(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        writeExternalPermission.setPermissionTitleOn("開啟儲存功能 ");
        writeExternalPermission.setPermissionTitleOff("不開啟儲存功能 ");
        writeExternalPermission.setPermissionDescription("儲存個人化設定及繳費資料 ");
        writeExternalPermission.setPermissionIconSelector(R.drawable.ic_permission_storage_selector);
        // Critical entries drive the next button and must be granted before the copy and
        // navigation run.
        writeExternalPermission.setCritical(true);
        requestPermissionDataArrayList.add(writeExternalPermission);

        final PermissionListAdapter adapter = new PermissionListAdapter(context, requestPermissionDataArrayList);
        rvBranch.setAdapter(adapter);
        adapter.setOnItemClickListener(new PermissionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PermissionData permissionData, int position, boolean isEnabled) {
                // With the single critical row here, the button's state follows that row's toggle.
                if (permissionData.isCritical) {
                    btnNextStep.setEnabled(isEnabled);
                }
            }
        });
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> permissionKeyList = adapter.getSelectedPermissions();
                DebugLog.v("nick", new Gson().toJson(permissionKeyList));

                int permissionSize = permissionKeyList.size();
                DebugLog.v("nick", new Gson().toJson(permissionSize));

                String[] permissionKeyArray = new String[permissionSize];
                DebugLog.v("nick", new Gson().toJson(permissionKeyArray));

                // The array is sized to the list, so toArray fills it in place.
                permissionKeyList.toArray(permissionKeyArray);
                requestPermissions(permissionKeyArray, REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION:
                List<String> requestPermissionArray = Arrays.asList(permissions);
                for (int i = 0; i < requestPermissionDataArrayList.size(); i++) {
                    PermissionData permissionData = requestPermissionDataArrayList.get(i);
                    if (permissionData.isCritical) {
                        int index = requestPermissionArray.indexOf(permissionData.getPermissionKey());
                        // grantResults lines up with permissions by index. A cancelled request
                        // delivers empty arrays, so indexOf gives -1 and the method returns. A
                        // denial returns the same way, e.g. [WRITE_EXTERNAL_STORAGE] with
                        // [PERMISSION_DENIED].
                        if (index == -1 || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                }

                // The database directory is the parent of the first asset database's path, with a
                // trailing slash because copyAssetsSource appends file names to it.
                dbPath = context.getDatabasePath(CheckVersionActivity.ASSETS_DB_FILES[0]).getParent() + "/";
                htmlPath = context.getFilesDir().getAbsolutePath();
                // Copying runs on this thread before navigating, so step 2 starts with the files
                // in place.
                copyAssetsSource();

                jumpToNextActivity();
                break;
        }
    }

    private void jumpToNextActivity() {
        FirstTimeUseStep2Fragment fragment;
        fragment = new FirstTimeUseStep2Fragment();
        FragmentManager fragmentManager = getFragmentManager();
        // getFragmentManager returns null when this fragment is not attached, and then no
        // navigation happens.
        if (null != fragmentManager) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.first_time_use_container, fragment, FirstTimeUseActivity.TAG_FIRST_TIME_STEP2_FRAGMENT);
            // Back from step 2 pops this transaction and returns to this step.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * 複製assets資料庫檔並批次解壓縮assets壓縮檔存放APP內部儲存區
     */
    private void copyAssetsSource() {
        FileUtils.checkFileExist(dbPath);
        AssetManager assetManager = context.getAssets();
        for (String file : CheckVersionActivity.ASSETS_DB_FILES) {
            File f = new File(dbPath + file);
            // Existing files are never overwritten. A failed copy deletes the partial file so a
            // later run retries it.
            if (!f.exists()) {
                try (
                        InputStream in = assetManager.open(file);
                        OutputStream out = new FileOutputStream(dbPath + file)) {
                    FileUtils.copyFile(in, out);
                } catch (Exception e) {
                    DebugLog.e(TAG, "Failed to copy asset file: " + file, e);
                    f.delete();
                }
            }
        }
        for (String file : CheckVersionActivity.ASSETS_HTML_FILES) {
            // The target folder is the archive name minus its last extension, e.g. pages.zip
            // checks htmlPath/pages. A name with no dot makes substring throw outside the try.
            // Finding one unpacked folder ends the whole loop, so the later archives are neither
            // checked nor unpacked.
            File f = new File(htmlPath, file.substring(0, file.lastIndexOf('.')));
            if (f.exists()) {
                break;
            }
            try {
                // Unpack failures are logged, and the loop moves on to the next archive.
                FileUtils.unpackZip(assetManager.open(file), htmlPath);
            } catch (Exception e) {
                DebugLog.e(TAG, "Failed to copy asset file: " + file, e);
            }
        }
    }
}
