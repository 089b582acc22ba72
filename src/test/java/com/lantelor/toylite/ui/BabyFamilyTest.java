package com.lantelor.toylite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.stub.server.BabyApi;
import com.lantelor.stub.server.RelationApi;
import com.lantelor.stub.server.UserApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.ui.customviews.picker.DatePicker;
import com.lantelor.toylite.ui.activity.AddInviteCodeActivity;
import com.lantelor.toylite.ui.activity.BabyInfoActivity;
import com.lantelor.toylite.ui.activity.CreateNewBabyActivity;
import com.lantelor.toylite.ui.activity.InviteMembersActivity;
import com.lantelor.toylite.ui.activity.RelatBabyActivity;
import com.lantelor.toylite.ui.activity.RelatBabyDataActivity;
import com.lantelor.toylite.ui.activity.RelatTreeActivity;
import com.lantelor.toylite.ui.dialog.AddInviteCodeDlg;
import com.lantelor.toylite.ui.fragment.BabyDataFragment;
import com.lantelor.toylite.utils.KPRecordUtil;
import com.lantelor.toylite.utils.LoginOkRequestUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.UserConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Baby profiles, the growth report, and the family circle. */
public class BabyFamilyTest extends AppTest {

	/** Signs in and gives the user babies through the app's own calls; returns the uid. */
	private static int signInWithBabies(String phone, String... names) {
		// Babies are created on the server first. The baby list is then requested so the local
		// cache holds one id per name and the parent info, which the screens read when built.
		int uid = signIn(phone, "pw1234");
		for (String name : names)
			UserInfoUtil.getInstance().createBB("{\"uid\":" + uid + ",\"bb_nick\":\"" + name
					+ "\",\"gender\":0,\"birthday\":\"2015-03-01\",\"score\":0,\"jsondata\":{}}", null);
		// The create calls are asynchronous, so the count on the server is awaited before the list
		// is fetched.
		waitFor(() -> server.area(BabyApi.class).babiesOf(uid).size() == names.length);
		LoginOkRequestUtil.getInstance().getBBList();
		waitFor(() -> UserInfoUtil.getInstance().getBBidList().size() == names.length
				&& UserInfoUtil.getInstance().getJsonObj("parent_info") != null);
		return uid;
	}

	private static int bbid(int uid, int i) {
		return (int) server.area(BabyApi.class).babiesOf(uid).get(i).get("bbid");
	}

	/** Picks a picture from the gallery and crops it, as the system screens would answer. */
	private static void pickPhoto(Activity a) throws Exception {
		// Answers the two system screens the click starts for a result. The gallery gets a content
		// URI, and the crop screen gets RESULT_OK with no data.
		a.findViewById(R.id.photoBup).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The cut is a 30 x 30 orange JPEG saved as small.jpg at the root of external storage,
		// where the screen is expected to read the crop output before uploading it.
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xffff8800);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "small.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	private static String dialogMessage() {
		// AlertDialog shows its message in android.R.id.message, so this reads the text of the
		// latest dialog.
		TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return m.getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- baby profiles ----

	@Test
	public void babyInfoAddsEditsSwitchesAndDeletesBabies() throws Exception {
		// One baby is signed in, and a second is added, which opens edit mode and makes the new
		// baby current. The new baby is renamed, made a boy, given a photo and saved. The test
		// then switches back to the first baby and deletes it, after which the remaining baby must
		// become current.
		int uid = signInWithBabies("13800000001", "豆豆");
		BabyInfoActivity a = Robolectric.buildActivity(BabyInfoActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.baby).performClick();
		a.findViewById(R.id.addBB).performClick();
		waitFor(() -> server.area(BabyApi.class).babiesOf(uid).size() == 2
				&& a.findViewById(R.id.editMode).getVisibility() == View.VISIBLE);
		// Index 0 is the baby created at sign-in and index 1 the one just added.
		int first = bbid(uid, 0), second = bbid(uid, 1);
		waitFor(() -> server.user(uid).currentBb() == second);

		((EditText) a.findViewById(R.id.e_babyName)).setText("果果");
		a.findViewById(R.id.boy).performClick();
		a.findViewById(R.id.e_logo).performClick();
		pickPhoto(a);
		// The photo is uploaded under "<uid>_<bbid>.jpg" before Save is pressed.
		waitFor(() -> server.user(uid).file(uid + "_" + second + ".jpg") != null);
		a.findViewById(R.id.save).performClick();
		waitFor(() -> "果果".equals(server.area(BabyApi.class).baby(second).get("bb_nick")));
		// Choosing boy is stored as gender 1.
		assertEquals(1, server.area(BabyApi.class).baby(second).get("gender"));
		assertEquals("果果", ((TextView) a.findViewById(R.id.s_babyName)).getText().toString());

		a.findViewById(R.id.bb0).performClick();
		waitFor(() -> server.user(uid).currentBb() == first);
		assertEquals("豆豆", ((TextView) a.findViewById(R.id.s_babyName)).getText().toString());

		// The delete removes the current baby, the first one here. The server then lists only the
		// second, and it becomes current.
		a.findViewById(R.id.del).performClick();
		waitFor(() -> server.area(BabyApi.class).babiesOf(uid).size() == 1);
		assertEquals(second, bbid(uid, 0));
		waitFor(() -> server.user(uid).currentBb() == second);
		assertEquals("果果", ((TextView) a.findViewById(R.id.s_babyName)).getText().toString());
	}

	@Test
	public void babyInfoKeepsOneToFiveBabiesAndRefusesUnsavedOrFutureData() {
		// With five babies the add button is hidden. When the count drops to four it comes back,
		// and the last baby cannot be deleted.
		int uid = signInWithBabies("13800000002", "一", "二", "三", "四", "五");
		BabyInfoActivity a = Robolectric.buildActivity(BabyInfoActivity.class, new Intent()).setup().get();
		a.findViewById(R.id.baby).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.addBB).getVisibility());

		a.findViewById(R.id.edit).performClick();
		// In edit mode, switching babies is refused until the edit is saved, and a dialog says so.
		a.findViewById(R.id.bb1).performClick();
		assertEquals("请先保存宝宝信息！", dialogMessage());
		((DatePicker) a.findViewById(R.id.datepicker)).setDate(2099, 1, 1);
		// A birthday in 2099 lies after today, so saving is refused and edit mode stays open.
		a.findViewById(R.id.save).performClick();
		assertEquals("宝宝生日不能超出当前日期！", dialogMessage());
		assertEquals(View.VISIBLE, a.findViewById(R.id.editMode).getVisibility());
		((DatePicker) a.findViewById(R.id.datepicker)).setDate(2015, 3, 1);
		a.findViewById(R.id.save).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.editMode).getVisibility());

		// Each delete is awaited before the next click. left holds the expected count after this
		// pass, going 4, 3, 2, 1.
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.del).performClick();
			int left = 4 - i;
			waitFor(() -> server.area(BabyApi.class).babiesOf(uid).size() == left);
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.addBB).getVisibility());
		// Only one baby is left, so the delete is refused with a dialog and the server still lists
		// one.
		a.findViewById(R.id.del).performClick();
		assertEquals("至少保留一个宝宝信息！", dialogMessage());
		assertEquals(1, server.area(BabyApi.class).babiesOf(uid).size());
	}

	@Test
	public void createNewBabyEditsTheCurrentBabyAndTheParentsRole() throws Exception {
		// The screen edits the signed-in user's only baby: name, girl, father, birthday and photo.
		// The upload and a local copy under SD_PATH/toylite/<uid>/image/ are checked before OK is
		// pressed.
		int uid = signInWithBabies("13800000003", "IQ");
		int bbid = bbid(uid, 0);
		CreateNewBabyActivity a = Robolectric.buildActivity(CreateNewBabyActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.bbName)).setText("米粒");
		a.findViewById(R.id.girlBup).performClick();
		a.findViewById(R.id.fatherBup).performClick();
		a.findViewById(R.id.selectBirthday).performClick();
		((DatePicker) a.findViewById(R.id.datepicker)).setDate(2017, 6, 1);
		// Tapping the mask closes the date picker and keeps the date set on it.
		a.findViewById(R.id.dateSelectMask).performClick();
		a.findViewById(R.id.bbLogo).performClick();
		pickPhoto(a);
		waitFor(() -> server.user(uid).file(uid + "_" + bbid + ".jpg") != null);
		assertTrue(new File(SDCardUtil.SD_PATH + "/toylite/" + uid + "/image/" + uid + "_" + bbid + ".jpg").isFile());

		a.findViewById(R.id.okBup).performClick();
		waitFor(a::isFinishing);
		assertEquals("创建成功！", dialogMessage());
		Map<String, Object> baby = server.area(BabyApi.class).baby(bbid);
		assertEquals("米粒", baby.get("bb_nick"));
		// Choosing girl is stored as gender 0, while boy gave 1 in the first test.
		assertEquals(0, baby.get("gender"));
		assertEquals("2017-06-01", baby.get("birthday"));
		// Choosing the father button sets the parent's gender on the server to "男".
		waitFor(() -> "男".equals(server.user(uid).gender()));
		waitFor(() -> "米粒".equals(UserInfoUtil.getInstance().getBBobjInList(bbid).optString("bb_nick")));
	}

	// ---- the growth report ----

	/** The web view tells its client the page has loaded, as the browser would. */
	private static void pageLoaded(WebView web) {
		// Passes the last loaded URL to the client's onPageFinished, which is where the screens
		// send their data to the page.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	/** The page's call through the JavaScript interface the code exposes as "android". */
	private static void pageSays(WebView web, String json) throws Exception {
		// The bridge object's class is not known here, so msgFromHtml is looked up by name.
		// setAccessible lets the call through even when the declaring class is not public.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Method m = bridge.getClass().getMethod("msgFromHtml", String.class);
		m.setAccessible(true);
		m.invoke(bridge, json);
	}

	/** The data the app handed the page through androidCallJs. */
	private static JSONObject sentToPage(WebView web) throws Exception {
		// The app sends data by loading "javascript:androidCallJs('<json>')". That prefix is 26
		// characters, so substring(26, length - 2) keeps only the JSON. The escaped quotes and
		// backslashes are then undone.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:androidCallJs('"));
		return new JSONObject(url.substring(26, url.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
	}

	@Test
	public void babyDataFragmentReportsTheBabyToThePageSharesAndOpensTheMenu() throws Exception {
		int uid = signInWithBabies("13800000004", "豆豆");
		// A knowledge point is recorded for today first, and the test waits until it is stored
		// under "today_kp_<uid>_<bbid>" so the report has data for today.
		KPRecordUtil.getInstance().record_kp("21001");
		waitFor(() -> !TempDatUtil.getInstance().get("today_kp_" + uid + "_" + bbid(uid, 0)).isEmpty());

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, new Intent()).setup().get();
		BabyDataFragment f = new BabyDataFragment();
		// commitNow attaches the fragment synchronously, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// The webView id names a container; the WebView itself is that container's first child.
		WebView web = (WebView) ((ViewGroup) f.getView().findViewById(R.id.webView)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/share/bbrank_new.html?uid=" + uid + "&type=app"));
		assertNotNull(host.getAssets().open("share/bbrank_new.html"));

		pageLoaded(web);
		JSONObject bb = sentToPage(web).getJSONObject("arg").getJSONArray("bb_data").getJSONObject(0);
		assertEquals("豆豆", bb.getString("nickname"));
		assertEquals("飞", bb.getJSONArray("kp_list").getJSONObject(1).getString("today_kp"));
		// A "com" of "0" from the page is expected to hide the loading view. The reply is handled
		// on the main thread, so the looper is run before checking.
		pageSays(web, "{\"com\":\"0\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, f.getView().findViewById(R.id.loading).getVisibility());

		// Sharing shows the share panel and writes share.jpg to the temp folder. Each share cell's
		// label is its second child.
		f.getView().findViewById(R.id.headerShare).performClick();
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.shareLayout).getVisibility());
		assertTrue(new File(SDCardUtil.SD_PATH + "/toylite/temp/share.jpg").isFile());
		ViewGroup shareTo = f.getView().findViewById(R.id.shareTo);
		String labels = "";
		for (int i = 0; i < 4; i++) labels += ((TextView) ((ViewGroup) shareTo.getChildAt(i)).getChildAt(1)).getText() + " ";
		assertEquals("朋友圈 微信好友 QQ空间 新浪微博 ", labels); // where icon0 to icon3 share
		f.getView().findViewById(R.id.icon1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The header button opens a menu dialog. Its first entry starts the invite-members screen
		// and closes the dialog.
		f.getView().findViewById(R.id.headerBup).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.bup1).performClick();
		assertEquals(InviteMembersActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShowing());
	}

	// ---- relatives' babies ----

	@Test
	public void relativesBabiesLeadToTheirFamilyTreeAndGrowthReport() throws Exception {
		// With no relatives, the list shows its tips view.
		int uid = signIn("13800000005", "pw1234");
		RelatBabyActivity none = Robolectric.buildActivity(RelatBabyActivity.class, new Intent()).setup().get();
		waitFor(() -> none.findViewById(R.id.tips).getVisibility() == View.VISIBLE);

		// Sets up a relative on the server alone: an account with one baby, and a code the
		// signed-in user issues with role 0 and name "舅舅". The relative redeems the code, and 0 is
		// expected back from join.
		UserApi.Account uncle = server.area(UserApi.class).createPhoneUser("13800000006", "pw1234");
		Map<String, Object> fields = new HashMap<>();
		fields.put("bb_nick", "小宝");
		fields.put("birthday", "2014-05-01");
		int bbid = server.area(BabyApi.class).addBaby(uncle.uid(), fields);
		String code = server.area(RelationApi.class).issueCode(uid, 0, "舅舅");
		assertEquals(0, server.area(RelationApi.class).join(uncle.uid(), code));

		RelatBabyActivity list = Robolectric.buildActivity(RelatBabyActivity.class, new Intent()).setup().get();
		ListView lv = list.findViewById(R.id.lv);
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals(View.GONE, list.findViewById(R.id.tips).getVisibility());
		assertEquals("小宝", ((TextView) lv.getChildAt(0).findViewById(R.id.bbName)).getText().toString());
		// Tapping the baby's row starts the family tree with an intent that carries that baby. The
		// tree is built from that intent.
		lv.getChildAt(0).findViewById(R.id.bbLayout).performClick();
		Intent toTree = shadowOf(list).getNextStartedActivity();

		RelatTreeActivity tree = Robolectric.buildActivity(RelatTreeActivity.class, toTree).setup().get();
		assertEquals("小宝", ((TextView) tree.findViewById(R.id.baby_name)).getText().toString());
		ViewGroup grid = tree.findViewById(R.id.grid_view);
		waitFor(() -> texts(grid).contains("（舅舅）"));
		tree.findViewById(R.id.bb_data).performClick();

		RelatBabyDataActivity data = Robolectric.buildActivity(RelatBabyDataActivity.class, shadowOf(tree).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ((ViewGroup) data.findViewById(R.id.webView)).getChildAt(0);
		// The report page is opened with the relative's uid, not the signed-in user's.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/share/bbrank_new.html?uid=" + uncle.uid() + "&type=app"));
		pageLoaded(web);
		// Here the data reaches the page only after the page has loaded and some asynchronous work
		// has finished, so the javascript: URL is awaited.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		JSONObject arg = sentToPage(web).getJSONObject("arg");
		assertEquals(uncle.uid(), arg.getInt("uid"));
		assertEquals("小宝", arg.getJSONArray("bb_data").getJSONObject(0).getString("nickname"));
		assertEquals(bbid, arg.getJSONArray("bb_data").getJSONObject(0).getInt("bb_id"));
		pageSays(web, "{\"com\":\"0\"}");
		waitFor(() -> data.findViewById(R.id.loading).getVisibility() == View.GONE);
	}

	/**
	 * Joins each cell's family-name text with "|". Cells without that view are skipped.
	 */
	private static String texts(ViewGroup grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.tv_family_name);
			if (t != null) s.append(t.getText()).append('|');
		}
		return s.toString();
	}

	// ---- the family circle ----

	/** The grid cell of the member in that role slot (relat 1-6), or null before the grid is laid out. */
	private static View slot(ViewGroup grid, int relat) {
		// Each logo view keeps its FamilyMember under the tag key R.string.app_name, and the cell
		// is matched by that member's role.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View logo = grid.getChildAt(i).findViewById(R.id.iv_family_logo);
			if (logo != null && ((FamilyMember) logo.getTag(R.string.app_name)).getRelat() == relat) return grid.getChildAt(i);
		}
		return null;
	}

	private static String name(View cell) {
		return ((TextView) cell.findViewById(R.id.tv_family_name)).getText().toString();
	}

	@Test
	public void invitesAFamilyMemberAndRemovesOne() {
		// The signed-in user invites the father through his grid slot. The father joins on the
		// server alone and the grid is refreshed. He is then removed in edit mode, which brings
		// back his empty invite slot.
		int uid = signInWithBabies("13800000007", "豆豆");
		InviteMembersActivity a = Robolectric.buildActivity(InviteMembersActivity.class, new Intent()).setup().get();
		ViewGroup grid = a.findViewById(R.id.grid_view);
		waitFor(() -> slot(grid, 1) != null);
		assertEquals("邀请爸爸加入", name(slot(grid, 1)));
		assertEquals("（妈妈）", name(slot(grid, 2)));

		// Inviting from slot 0 opens the dialog with no identity filled in, so the invite is
		// refused with a toast.
		slot(grid, 0).findViewById(R.id.iv_family_logo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_invite).performClick();
		assertEquals("被邀请人身份不能为空", toast());

		slot(grid, 1).findViewById(R.id.iv_family_logo).performClick();
		Dialog invite = ShadowDialog.getLatestDialog();
		// Slot 1's dialog comes with the identity "爸爸" already filled in.
		assertEquals("爸爸", ((EditText) invite.findViewById(R.id.et_invite_identity)).getText().toString());
		invite.findViewById(R.id.btn_invite).performClick();
		assertFalse(invite.isShowing());
		waitFor(() -> server.area(RelationApi.class).codesOf(uid).size() == 1);
		Map.Entry<String, Object[]> code = server.area(RelationApi.class).codesOf(uid).entrySet().iterator().next();
		assertEquals(1, code.getValue()[0]);
		assertEquals("爸爸", code.getValue()[1]);

		UserApi.Account dad = server.area(UserApi.class).createPhoneUser("13800000008", "pw1234");
		server.area(RelationApi.class).join(dad.uid(), code.getKey());
		// The join happened only on the server, so the grid is reloaded by hand before the name is
		// checked.
		a.onRefresh();
		waitFor(() -> "（爸爸）".equals(name(slot(grid, 1))));

		a.findViewById(R.id.tv_edit).performClick();
		waitFor(() -> slot(grid, 1).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		// In edit mode only filled slots show a delete button; slot 3 is empty.
		assertEquals(View.GONE, slot(grid, 3).findViewById(R.id.iv_delete).getVisibility());
		slot(grid, 1).findViewById(R.id.iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
		waitFor(() -> server.area(RelationApi.class).members(uid).size() == 1);
		waitFor(() -> "邀请爸爸加入".equals(name(slot(grid, 1))));
	}

	@Test
	public void joinsAFamilyWithAnInviteCodeAndAWrongCodeSaysSo() {
		// The grandfather issues a code with role 3 before the signed-in user exists. The tests of
		// an empty code and a wrong code come before the real code is redeemed.
		UserApi.Account grandpa = server.area(UserApi.class).createPhoneUser("13800000009", "pw1234");
		String code = server.area(RelationApi.class).issueCode(grandpa.uid(), 3, "爷爷");
		int uid = signIn("13800000010", "pw1234");

		AddInviteCodeActivity wrong = Robolectric.buildActivity(AddInviteCodeActivity.class, new Intent()).setup().get();
		wrong.findViewById(R.id.btn_invite).performClick();
		assertEquals("请填写邀请码", toast());
		((EditText) wrong.findViewById(R.id.et_invite_code)).setText("nope");
		wrong.findViewById(R.id.btn_invite).performClick();
		waitFor(wrong::isFinishing);
		assertEquals("无效的邀请码", toast());

		AddInviteCodeActivity right = Robolectric.buildActivity(AddInviteCodeActivity.class, new Intent()).setup().get();
		((EditText) right.findViewById(R.id.et_invite_code)).setText(" " + code + " ");
		right.findViewById(R.id.btn_invite).performClick();
		waitFor(right::isFinishing);
		assertEquals("添加邀请码成功", toast());
		assertTrue(server.area(RelationApi.class).members(grandpa.uid()).contains(uid));
		// Loads the per-user config for uid, which holds the family-circle flag that joining sets.
		UserConfigDat.newInstance(uid);
		assertEquals(1, UserConfigDat.getInstance().is_bb_circle_red());

		// Uses the dialog form with a fresh code from the same grandfather. The dialog closes at
		// once, and the reply says the user is already in the circle.
		String again = server.area(RelationApi.class).issueCode(grandpa.uid(), 4, "奶奶");
		Activity host = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
		new AddInviteCodeDlg(host).show();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_invite_code)).setText(again);
		dlg.findViewById(R.id.btn_invite).performClick();
		assertFalse(dlg.isShowing());
		waitFor(() -> "已加入宝宝圈".equals(toast()));
		// Redeeming the first code again is answered as expired.
		new AddInviteCodeDlg(host).show();
		Dialog dlg2 = ShadowDialog.getLatestDialog();
		((EditText) dlg2.findViewById(R.id.et_invite_code)).setText(code);
		dlg2.findViewById(R.id.btn_invite).performClick();
		waitFor(() -> "邀请码过期".equals(toast()));
	}
}
