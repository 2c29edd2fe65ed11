/*
 * Reads and writes every stored record type through one default Realm instance, which is opened
 * when the manager is built. Every save except saveProfile goes through replace. replace deletes
 * the rows a query matches and inserts the new ones in a single transaction. A save therefore sets
 * data rather than appending it. The selected data keeps one row, appraisal history keeps one row
 * per app code, item code and profile ID, and headings, sub menus and the result image are swapped
 * per item code.
 */
package jp.co.jalralio.getsugakumaria.model;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import jp.co.jalralio.getsugakumaria.model.realm.AppraisalHistoryParams;
import jp.co.jalralio.getsugakumaria.model.realm.ContentsInfoParams;
import jp.co.jalralio.getsugakumaria.model.realm.IconAdParams;
import jp.co.jalralio.getsugakumaria.model.realm.PreResultParams;
import jp.co.jalralio.getsugakumaria.model.realm.ProfileParams;
import jp.co.jalralio.getsugakumaria.model.realm.ResultImageParams;
import jp.co.jalralio.getsugakumaria.model.realm.ResultSubMenuParams;
import jp.co.jalralio.getsugakumaria.model.realm.SelectedDataParams;

/**
 * Realmのデータ管理クラス
 */
public class RealmManager {
    /**
     * Every query and transaction below runs on this one instance.
     */
    private final Realm realm = Realm.getDefaultInstance();

    // 占い項目情報
    public RealmQuery<ContentsInfoParams> getContentsInfoQuery(String appCode) {
        // The query is left open so callers can add conditions, as getContentsInfo does with the
        // item code; findFirst there gives null when nothing matches.
        return realm.where(ContentsInfoParams.class).equalTo("appCode", appCode);
    }

    public ContentsInfoParams getContentsInfo(String appCode, String itemcd) {
        return getContentsInfoQuery(appCode).equalTo("itemcd", itemcd).findFirst();
    }

    // 占い項目情報を入れ替える
    public void saveContentsInfo(List<ContentsInfoParams> contentsInfoList) {
        replace(realm.where(ContentsInfoParams.class), contentsInfoList);
    }

    // プロフィール(最後のものが使用中)
    public RealmResults<ProfileParams> getProfile() {
        return realm.where(ProfileParams.class).findAll();
    }

    public ProfileParams getProfile(int id) {
        return realm.where(ProfileParams.class).equalTo("id", id).findFirst();
    }

    public ProfileParams getLastProfile() {
        RealmResults<ProfileParams> profiles = getProfile();
        // The last profile in result order is the one in use, and an empty store gives null rather
        // than an exception.
        return profiles.isEmpty() ? null : profiles.last();
    }

    public void saveProfile(ProfileParams profileParams) {
        // IDs count up from the number of stored profiles, so with two already saved the new one
        // gets 3.
        profileParams.setId(getProfile().size() + 1);
        // Unlike the other saves, nothing is deleted, so every registered profile stays.
        realm.executeTransaction(r -> r.copyToRealm(profileParams));
    }

    // 選択中データ
    public SelectedDataParams getSelectedData() {
        return realm.where(SelectedDataParams.class).findFirst();
    }

    public void saveSelectedData(String appCode, String itemcd, String beforeViewName, int selectedAppraisalHistoryIndexNumber) {
        SelectedDataParams selectedDataParams = new SelectedDataParams();
        selectedDataParams.setAppCode(appCode);
        selectedDataParams.setItemcd(itemcd);
        selectedDataParams.setBeforeViewName(beforeViewName);
        selectedDataParams.setSelectedAppraisalHistoryIndexNumber(selectedAppraisalHistoryIndexNumber);
        // Replacing every row keeps at most one selected-data row, which getSelectedData reads
        // back with findFirst.
        replace(realm.where(SelectedDataParams.class), List.of(selectedDataParams));
    }

    // 鑑定履歴
    public AppraisalHistoryParams getAppraisalHistory(int index) {
        // The index counts across all stored history rows, over every app code, item and profile,
        // in result order.
        return realm.where(AppraisalHistoryParams.class).findAll().get(index);
    }

    public boolean getAppraisalHistoryFound(String appCode, String itemcd, int profileId) {
        // True when at least one row matches all three keys.
        return appraisalHistoryQuery(appCode, itemcd, profileId).findFirst() != null;
    }

    public void saveAppraisalHistory(String appCode, String itemcd, int profileId) {
        AppraisalHistoryParams appraisalHistoryParams = new AppraisalHistoryParams();
        appraisalHistoryParams.setAppCode(appCode);
        appraisalHistoryParams.setItemcd(itemcd);
        appraisalHistoryParams.setProfileId(profileId);
        // The delete query uses the same three keys, so saving the same history twice still leaves
        // one row.
        replace(appraisalHistoryQuery(appCode, itemcd, profileId), List.of(appraisalHistoryParams));
    }

    private RealmQuery<AppraisalHistoryParams> appraisalHistoryQuery(String appCode, String itemcd, int profileId) {
        return realm.where(AppraisalHistoryParams.class).equalTo("appCode", appCode)
                .equalTo("itemcd", itemcd).equalTo("profileId", profileId);
    }

    // 見出し情報
    public RealmResults<PreResultParams> getPreResult(String itemcd) {
        return realm.where(PreResultParams.class).equalTo("itemcd", itemcd).findAll();
    }

    public void savePreResult(String itemcd, List<PreResultParams> preResultList) {
        // Only headings with this item code are dropped, so other items keep theirs.
        replace(realm.where(PreResultParams.class).equalTo("itemcd", itemcd), preResultList);
    }

    // 占い結果
    public RealmResults<ResultSubMenuParams> getResultSubMenu(String itemcd) {
        return realm.where(ResultSubMenuParams.class).equalTo("itemcd", itemcd).findAll();
    }

    public RealmResults<ResultImageParams> getResultImage(String itemcd) {
        return realm.where(ResultImageParams.class).equalTo("itemcd", itemcd).findAll();
    }

    public void saveResult(String itemcd, List<ResultSubMenuParams> resultSubMenuList, ResultImageParams resultImageParams) {
        // Sub menus and the image are replaced in two separate transactions, one per call to
        // replace.
        replace(realm.where(ResultSubMenuParams.class).equalTo("itemcd", itemcd), resultSubMenuList);
        replace(realm.where(ResultImageParams.class).equalTo("itemcd", itemcd), List.of(resultImageParams));
    }

    // アイコン広告
    public RealmResults<IconAdParams> getIconAd() {
        return realm.where(IconAdParams.class).findAll();
    }

    public void saveIconAd(List<IconAdParams> iconAdList) {
        replace(realm.where(IconAdParams.class), iconAdList);
    }

    // 検索結果を削除して新しいデータを保存
    private <E extends RealmObject> void replace(RealmQuery<E> oldQuery, List<E> newList) {
        // The old rows are fetched inside the transaction, so the delete sees current data; an
        // empty newList only deletes.
        realm.executeTransaction(r -> {
            oldQuery.findAll().deleteAllFromRealm();
            for (E e : newList) {
                r.copyToRealm(e);
            }
        });
    }
}
