/*
 * Presenter for the "don't know which department" screen. It loads the symptom list from the local
 * database and builds fixed family medicine and pediatrics department entries for the stored
 * favourite hospital. Each query runs on its own thread, writes its result to a field, and then
 * sends a message code. A main-looper Handler reads that field and passes it to DoNotKnowView on
 * the UI thread.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class DoNotKnowPresenrer {
    private ArrayList<SymptomData> symptomDataArrayList;
    private DoNotKnowView doNotKnowView;
    private GetFindDivisionTask.Result.Data familyMedicineItem;
    private GetFindDivisionTask.Result.Data pediatricsItem;
    private Context mContext;


    /**
     * These message codes tell the Handler which field to deliver to the view.
     */
    private final int UpdateSymptom = 1;
    private final int UpdateFamilyMedicine = 2;
    private final int UpdatePediatrics = 3;
    private Handler mHandler;


    DoNotKnowPresenrer(DoNotKnowView doNotKnowView, Context mContext) {
        this.doNotKnowView = doNotKnowView;
        this.mContext = mContext;

        // Bound to the main looper so that view callbacks run on the UI thread even though the
        // fields are filled on worker threads.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UpdateSymptom:
                        doNotKnowView.updateSymptomAdapter(symptomDataArrayList);
                        break;
                    case UpdateFamilyMedicine:
                        doNotKnowView.queryFamilyMedicine(familyMedicineItem);
                        break;
                    case UpdatePediatrics:
                        doNotKnowView.queryPediatrics(pediatricsItem);
                    default:
                        break;
                }

            }
        };
    }

    void queryFamilyMedicine() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CathayHospitalDBHelper(mContext);
                familyMedicineItem = new GetFindDivisionTask.Result.Data();
                familyMedicineItem.setDeptName("家庭醫學科");
                String favoriteHospital = SharedPreferencesUtils.getFavoriteHospital(mContext);
                // Accepts both the numeric index and the letter form of the hospital. For example,
                // "1" and "C" both give "CB200". Any unlisted value leaves the department ID unset
                // while the name is still set.
                switch (favoriteHospital) {
                    case "0":
                    case "A":
                        familyMedicineItem.setDeptID("AB200");
                        break;
                    case "1":
                    case "C":
                        familyMedicineItem.setDeptID("CB200");
                        break;
                    case "2":
                    case "D":
                        familyMedicineItem.setDeptID("DB200");
                        break;
                    case "3":
                    case "E":
                        familyMedicineItem.setDeptID("EAB00");
                        break;
                }
                // Sent only after the item is fully built, so the Handler never delivers a
                // half-filled item.
                mHandler.sendEmptyMessage(UpdateFamilyMedicine);
            }
        }).start();
    }

    void queryPediatrics() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                pediatricsItem = new GetFindDivisionTask.Result.Data();
                pediatricsItem.setDeptName("小兒科");
                String favoriteHospital = SharedPreferencesUtils.getFavoriteHospital(mContext);
                // Uses the same index-or-letter mapping as queryFamilyMedicine, for example "3" or
                // "E" gives "EAD00".
                switch (favoriteHospital) {
                    case "0":
                    case "A":
                        pediatricsItem.setDeptID("AD100");
                        break;
                    case "1":
                    case "C":
                        pediatricsItem.setDeptID("CD100");
                        break;
                    case "2":
                    case "D":
                        pediatricsItem.setDeptID("DD100");
                        break;
                    case "3":
                    case "E":
                        pediatricsItem.setDeptID("EAD00");
                        break;
                }
                mHandler.sendEmptyMessage(UpdatePediatrics);
            }
        }).start();
    }

    void queryIndication() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read happens here, off the main thread, and the resulting list is
                // handed to the view only through the UpdateSymptom message.
                CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);
                symptomDataArrayList = cathayHospitalDBHelper.selectIndication(mContext);
                mHandler.sendEmptyMessage(UpdateSymptom);
            }
        }).start();
    }
}
