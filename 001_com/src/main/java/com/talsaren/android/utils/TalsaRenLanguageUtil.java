/*
 * Returns SDK texts by language tag and index. getString builds the per-language tables once,
 * picks a table by the lowercased tag and falls back to EN. Indices outside 1-17 give "".
 * Simplified and Singapore Chinese share one table, and both Taiwan tags share another.
 */
package com.talsaren.android.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * SDK texts by index (1-14: TalsaRen.NOTICE_LANAGE_n; 15-17: activation code toasts).
 * English is the fallback for unknown languages and missing entries.
 */
public class TalsaRenLanguageUtil {

	/**
	 * Slot 0 is empty so that indices start at 1; every table has 18 slots in the same order.
	 */
	private static final String[] EN = { "", "Close the purchase page?", "Okay", "Cancel", "Close the page?", "Notice",
			"Get product data failed, try again later!", "Sharing success!", "Exit", "Whether to exit?", "YES", "NO",
			"Sharing failed!", "other account login", "Whether to delete?",
			"Please enter the activation code!", "Activation succeeded!", "Invalid activation code!" };
	private static HashMap<String, String[]> texts;

	public static void init() {
		if (texts != null) {
			return;
		}
		HashMap<String, String[]> t = new HashMap<String, String[]>();
		String[] cn = { "", "关闭充值页面？", "确定", "取消", "关闭页面？", "公告", "获取商品信息失败，请稍后再试！", "分享成功！", "退出",
				"是否退出？", "是", "否", "分享失败！", "其他账号登录", "是否删除？", "请输入激活码！", "激活成功！", "激活码无效！" };
		String[] tw = { "", "關閉儲值頁面？", "確定", "取消", "關閉頁面？", "公告", "獲取商品資訊失敗，請稍後再試！", "分享成功！", "退出",
				"是否退出？", "是", "否", "分享失敗！", "其他帳號登入", "是否刪除？", "請輸入啟動碼！", "啟動成功！", "啟動碼無效！" };
		String[] ko = { "", "결제 페이지를 닫으시겠습니까?", "확인", "취소", "페이지를 닫으시겠습니까?", "공지",
				"상품 정보를 가져오지 못했습니다. 잠시 후 다시 시도하세요!", "공유 성공!", "종료", "종료하시겠습니까?", "예", "아니요", "공유 실패!",
				"다른 계정으로 로그인", "삭제하시겠습니까?", "활성화 코드를 입력하세요!", "활성화 성공!", "유효하지 않은 활성화 코드입니다!" };
		t.put("zh-cn", cn);
		t.put("zh-sg", cn);
		t.put("zh-tw", tw);
		t.put("zh-tw2", tw);
		t.put("ko-kr", ko);
		texts = t;
	}

	public static String getString(Context context, String userLanguage, int index) {
		init();
		// Keys are lowercase, so "ZH-TW" finds the Taiwan table. For example, ("ko-kr", 16) gives
		// the Korean success text, ("fr", 16) gives EN[16], and index 0 or 18 gives "".
		String[] table = userLanguage == null ? null : texts.get(userLanguage.toLowerCase());
		if (table != null && index > 0 && index < table.length) {
			return table[index];
		}
		return index > 0 && index < EN.length ? EN[index] : "";
	}
}
