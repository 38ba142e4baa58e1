/*
 * Failure result that pairs an error code with its message text.
 */
package bean;

/**
 * 支付失败状态：错误码与说明
 */
public class State {
	public String code;

	public String msg;

	public State(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
