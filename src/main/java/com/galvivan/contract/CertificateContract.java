/*
 * Declares the certificate contract around GroupInfo: the Presenter loads a list with a Callback
 * or looks a certificate up by name. Results reach the Callback and View2 either as a single
 * GroupInfo item or as an int count.
 */
package com.galvivan.contract;

import com.galvivan.entity.GroupInfo;

public interface CertificateContract {

    interface Callback {
        void showCertificate(GroupInfo result);
        void showCount(int hasMore);
    }

    interface Model {
        void requestCertificates(long unConsultPayOrderstenants, long itemsBean, int rows, int burnedWords);
        void requestCertificateByName(long itemsBean, long unConsultPayOrderstenants, String accessToken);
    }

    interface Presenter {
        void loadCertificates(long unConsultPayOrderstenants, long itemsBean, int rows, int burnedWords, Callback listener);
        /**
         * Unlike loadCertificates, this lookup takes no Callback parameter.
         */
        void loadCertificateByName(long companyItem, long itemsBean, String accessToken);
    }


    /**
     * Extending BaseView means implementations also provide attach, detach, toast and loading
     * methods.
     */
    interface View2 extends BaseView {

        void showCertificateCount(int hasMore);
        void showCertificateItem(GroupInfo result);
    }

}
