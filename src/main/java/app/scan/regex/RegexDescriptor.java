/*
 * Rule that finds a prefix and then applies a regular expression to the decoded line after it,
 * keeping the first capture group as the value. It plugs into PrefixScanner's doMatch the same way
 * PrefixDescriptor does.
 */
package app.scan.regex;

import app.filter.BufferedFilter;
import app.filter.FilterListener;
import app.filter.LineFilter;
import app.scan.prefix.PrefixScanner;
import app.scan.rule.ScanTask;
import app.scan.rule.ScanValue;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexDescriptor extends PrefixScanner<String> {
	private final String prefix;
	private final String regex;
	private final Pattern pattern;


	public RegexDescriptor(String prefix, String regex) {
		this.prefix = prefix;
		this.regex = regex;
		// Compiled once here, so an invalid regex fails at construction with
		// PatternSyntaxException.
		pattern = Pattern.compile(this.regex);
	}

	public ScanValue<String> createValue() {
		return new RegexMatch(this);
	}

	public ScanTask<String> createTask(FilterListener listener) {
		try {
			return new RegexScanner(prefix,listener,this);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Invalid encoding in prefix detected. prefix=" + prefix);
		}
	}

	protected String readValue(BufferedFilter filter) throws UnsupportedEncodingException {
		String text = ((LineFilter)filter).decodeText();
		Matcher matcher = pattern.matcher(text);
		// When nothing matches, the value is the empty string; find searches anywhere in the line,
		// and the pattern needs at least one group, or group(1) throws.
		String v = "";
		if (matcher.find()) {
			v= matcher.group(1);
		}
		return v;
	}

	protected void storeValue(ScanValue<String> scval, String value) {
		scval.setValue(value);
	}

	protected boolean isComplete() {
		return false;
	}

}
