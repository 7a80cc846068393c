/*
 * Holds the fixed HTML for a consent notice: a welcome paragraph linking the user agreement and
 * privacy policy, an invitation to read the bold terms, a note on data collected through
 * third-party distribution channels, and a reminder that personal data is needed to provide the
 * service. Each text exists in two forms: an entity-escaped one and a raw-tag one. USER_TERM_HTML
 * is a page shell with a single %s slot, so a body constant becomes a full document through
 * String.format(USER_TERM_HTML, body). Every member is a public static final String and the class
 * holds no state.
 */
package com.brimemex.userterm;

public class UserTermTemplate {
	/**
	 * Markup here is entity-escaped (&lt;, &quot;), so it shows as literal tag text unless
	 * something unescapes it. The _2 constants hold the same notice as raw tags.
	 */
	public static final String USER_TERM_TIP = "&lt;body&gt;\n"
			+ "\t&lt;!-- 温馨提示2 --&gt;\n"
			+ "\t&lt;br&gt;"
			+ "\t&lt;p&gt;收集个人信息为我们向您提供服务所必需哦。我们"
			+ "仅会将您的个人信息用于为您提供服务，且已采用"
			+ "符合业界标准的安全防护措施保护这些信息。&lt;/p&gt;"
			+ "\t\t\n\t&lt;br&gt;\n\t&lt;br&gt;\n&lt;/body&gt;";

	/**
	 * Main consent body, escaped the same way as USER_TERM_TIP; besides the agreement and privacy
	 * links it links the channel data-sharing table from the underlined word in the bracketed
	 * note, and it ends with both documents listed again after the agree prompt.
	 */
	public static final String USER_TERM_BODY = "&lt;body&gt;\n"
			+ "\t&lt;!-- 温馨提示1 --&gt;\n"
			+ "\t&lt;p&gt;欢迎您使用星辰互娱的服务！我们将按照\t&lt;a "
			+ "href=&quot;https://static.example/www/contract.html&quot;"
			+ " target=&quot;_blank&quot; t=&quot;星辰互娱用户协议&quot;&gt;《星辰互娱用户协议》&lt;/a&gt;"
			+ "向你提供服务，并按照&lt;a "
			+ "href=&quot;https://static.example/www/privacy.html&quot; "
			+ "target=&quot;_blank&quot; t=&quot;星辰互娱隐私政策&quot;&gt;《星辰互娱隐私政策》&lt;/a&gt;收集和处理您的个人信息。&lt;/p&gt;\n"
			+ "&lt;p&gt;&lt;b&gt;&lt;u&gt;请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。"
			+ "&lt;/u&gt;&lt;/b&gt;\n(如您通过第三方游戏应用分发平台等渠道方使用我们的服务，该"
			+ "渠道方通过我们的服务所收集和分享的个人信息可以参见&lt;u&gt;&lt;a "
			+ "href=&quot;https://static.example/www/channelprivacy.html&quot; "
			+ "target=&quot;_blank&quot; t=&quot;星辰互娱渠道方信息收集与分享情况表&quot;&gt;"
			+ "这里&lt;/a&gt;&lt;/u&gt;，并适用渠道方的相应隐私政策)\n"
			+ "点击&ldquo;同意&rdquo;表示您已阅读并充分理解："
			+ "&lt;/p&gt;\n\n"
			+ "&lt;p&gt;&lt;a href=&quot;https://static.example/www/contract.html&quot;"
			+ " target=&quot;_blank&quot; t=&quot;星辰互娱用户协议&quot;&gt;《星辰互娱用户协议》&lt;/a&gt;\n"
			+ "&lt;a href=&quot;https://static.example/www/privacy.html&quot;"
			+ " target=&quot;_blank&quot; t=&quot;星辰互娱隐私政策&quot;&gt;《星辰互娱隐私政策》&lt;/a&gt;"
			+ "&lt;/p&gt;\n"
			+ "&lt;/body&gt;";
	/**
	 * Raw-tag form of USER_TERM_BODY with no newlines or tabs. Here the underlined word in the
	 * channel note is plain text with no anchor, and the two closing links each sit in their own
	 * paragraph.
	 */
	public static final String USER_TERM_BODY_2 = "<body>" +
			"<!-- 温馨提示1 -->" +
			"<p>欢迎您使用星辰互娱的服务！我们将按照 <a href=\"https://static.example/www/contract.html\" target=\"_blank\" t=\"星辰互娱用户协议\">《星辰互娱用户协议》</a>" +
			"向你提供服务，并按照<a href=\"https://static.example/www/privacy.html\" target=\"_blank\" t=\"星辰互娱隐私政策\">《星辰互娱隐私政策》</a>" +
			"收集和处理您的个人信息。<p><b><u>请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。</u></b></p>" +
			"<p>(如您通过第三方游戏应用分发平台等渠道方使用我们的服务，该渠道方通过我们的服务所收集和分享的个人信息可以参见<u>这里</u>，并适用渠道方的相应隐私政策)</p>" +
			"<p>点击“同意”表示您已阅读并充分理解：</p>" +
			"<p><a href=\"https://static.example/www/contract.html\" target=\"_blank\" t=\"星辰互娱用户协议\">" +
			"《星辰互娱用户协议》</a></p><p><a href=\"https://static.example/www/privacy.html\" target=\"_blank\" t=\"星辰互娱隐私政策\">《星辰互娱隐私政策》</a></p>" +
			"</body>";
	/**
	 * Raw-tag form of USER_TERM_TIP that splits the notice into two paragraphs, framed by two line
	 * breaks on each side.
	 */
	public static final String USER_TERM_TIP_2 = "<body>" +
			"<!-- 温馨提示2 -->" +
			"<br><br><p>收集个人信息为我们向您提供服务所必需哦。</p>" +
			"<p>我们仅会将您的个人信息用于为您提供服务，且已采用符合业界标准的安全防护措施保护这些信息。</p>" +
			"<br><br></body>";
	/**
	 * The %s takes one of the body constants, which already carries its own body element. The
	 * viewport fixes the scale at 1 and turns off user zoom. The second viewport tag is inside an
	 * HTML comment and has no effect.
	 */
	public static final String USER_TERM_HTML =
			"<!DOCTYPE html>    \n"
					+ "<html>\n"
					+ "<head>\n"
					+ "<meta charset=\"utf-8\" />\n"
					+ "<meta name=\"viewport\" content=\"width=device-width,"
					+ "initial-scale=1, maximum-scale=1, minimum-scale=1, "
					+ "user-scalable=no\">\n"
					+ "<!-- <meta name=\"viewport\" content=\"width=920,"
					+ "user-scalable=no\" /> -->\n"
					+ "<meta name=\"description\" content=\"\" />\n"
					+ "<meta name=\"keywords\" content=\"\"/>\n"
					+ "<title>用户协议和隐私政策</title>\n"
					+ "</head>\n"
					+ "%s\n"
					+ "</html>";
}
