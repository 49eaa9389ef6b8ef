/*
 * Implements the certificate model contract by delegating to a CertificateContract.Presenter and
 * pushing the presenter's callbacks into View2.
 */
package com.galvivan.presenters.voice;

import com.galvivan.contract.CertificateContract;
import com.galvivan.entity.GroupInfo;

public class RecordCallbackAdapter implements CertificateContract.Model {
	private CertificateContract.Presenter presenter;
	private CertificateContract.View2 view;
	
	public RecordCallbackAdapter(CertificateContract.View2 view, CertificateContract.Presenter presenter){
		this.view = view;
		this.presenter = presenter;
	}

	@Override
	public void requestCertificates(long viewId, long userId, int pageSize, int page) {
		// The caller's paging values are passed unchanged. Each certificate arrives as a GroupInfo
		// and is handed to the view one item at a time.
		presenter.loadCertificates(viewId, userId, pageSize, page, new CertificateContract.Callback() {
			
			@Override
			public void showCount(int count) {
				// the view gets the reported count
				view.showCertificateCount(count);
			}
			
			@Override
			public void showCertificate(GroupInfo group) {
				view.showCertificateItem(group);
			}
		});
	}

	@Override
	public void requestCertificateByName(long groupId, long userId, String groupName) {
		// No callback is passed, so this class forwards nothing back to the view for the name
		// lookup.
		presenter.loadCertificateByName(groupId, userId, groupName);
		
	}
}
