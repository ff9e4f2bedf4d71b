/*
 * DDHttp passes NET_ERROR to onError whenever a request throws. SeekhelpCommentCreateActivity
 * shows its codeStr in a toast.
 */
package com.alsavo.http;

/**
 * 网络结果码，codeStr 是给用户看的提示
 */
public enum NetCode {
	RESULT_OK(200, "成功"), DATA_ERROR(-1, "数据解析错误"), NET_ERROR(-2, "网络连接失败");

	public final int code;
	public final String codeStr;

	NetCode(int code, String codeStr) {
		this.code = code;
		this.codeStr = codeStr;
	}
}
