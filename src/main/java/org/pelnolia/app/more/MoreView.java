/*
 * Callbacks MorePresenter uses to hand the built menu to the screen, open a web page, or report no
 * connection.
 */
package org.pelnolia.app.more;

import android.os.Bundle;

import java.util.List;

import org.pelnolia.app.login.BranchModel;

interface MoreView {
	void initView(List<BranchModel> branches, List<MoreInfoModel> medicalInfoModel);

	void openWebViewFragment(Bundle bundle);

	void showNoInterNetDialog();
}
