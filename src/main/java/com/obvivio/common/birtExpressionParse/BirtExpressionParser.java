/*
 * Converts a JavaScript expression by recursive descent. tokenize splits the text; binary climbs
 * six precedence levels from || down to * / %; unary handles ! and minus; postfix reads
 * parentheses, dotted and indexed names, method calls and operands. Operators and function names
 * are translated through JSBrdMapping, and bare names are checked against the column map given to
 * the constructor. tokens and pos are shared fields reset by each convertJSToBrd call, which is
 * synchronized so concurrent calls on one parser do not mix their state.
 */
package com.obvivio.common.birtExpressionParse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes a JavaScript column expression as a data expression: row["x"] becomes [x], operators,
 * methods and aggregates take their data expression names (BRDMapping.xml), so
 * row["a"] &gt; 1 &amp;&amp; row["b"].toUpperCase() == "X" becomes [a] &gt; 1 AND UPPER([b]) = 'X'.
 * A name without a mapping, or a syntax error, gives a BirtExpressionParseException.
 */
public class BirtExpressionParser {

	/**
	 * Column names accepted as bare names; when null, every bare name other than true and false is
	 * rejected.
	 */
	private final Map columnTypes;
	private final Locale locale;
	private List<String> tokens;
	private int pos;

	public BirtExpressionParser(Map columnTypes) {
		this.columnTypes = columnTypes;
		this.locale = Locale.getDefault();
	}

	public synchronized String convertJSToBrd(String js) throws BirtExpressionParseException {
		tokens = tokenize(js);
		pos = 0;
		String result = binary(0);
		// Leftover tokens mean the text was not one expression; for example, row["a"] 1 stops
		// before 1 and throws.
		if (pos < tokens.size()) {
			throw new BirtExpressionParseException("Unexpected '" + tokens.get(pos) + "' in " + js);
		}
		return result;
	}

	/**
	 * Index 0 binds loosest, and each level parses the next level for its operands, so in a || b
	 * && c the && pair is read first.
	 */
	private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=", "===", "!==" }, { "<", "<=", ">", ">=" }, { "+", "-" }, { "*", "/", "%" } };

	private String binary(int level) throws BirtExpressionParseException {
		if (level == LEVELS.length) {
			return unary();
		}
		String left = binary(level + 1);
		// Looping on one level, rather than recursing, reads operators of equal precedence left to
		// right.
		while (pos < tokens.size() && contains(LEVELS[level], tokens.get(pos))) {
			String op = mapped(tokens.get(pos++), "operator");
			left = left + " " + op + " " + binary(level + 1);
		}
		return left;
	}

	private String unary() throws BirtExpressionParseException {
		String t = peek();
		if ("!".equals(t) || "-".equals(t)) {
			pos++;
			String operand = unary();
			// Negation keeps its minus sign unchanged; only ! goes through the mapping.
			return "!".equals(t) ? mapped("!", "operator") + " " + operand : "-" + operand;
		}
		return postfix();
	}

	private String postfix() throws BirtExpressionParseException {
		String t = next();
		if ("(".equals(t)) {
			String inner = binary(0);
			expect(")");
			return "(" + inner + ")";
		}
		if (!Character.isJavaIdentifierStart(t.charAt(0))) {
			return operand(t);
		}
		// a dotted name: row["x"], params["p"].value, x.method(args), Math.abs(x), Total.sum(x)
		StringBuffer name = new StringBuffer(t);
		String value = null;
		while (pos < tokens.size()) {
			// value == null means no call has been read yet; once a call has been read, an index
			// or a bare call ends the name.
			if ("[".equals(peek()) && value == null) {
				pos++;
				String key = next();
				expect("]");
				name.append('[').append(key).append(']');
			} else if (".".equals(peek())) {
				pos++;
				String member = next();
				if ("(".equals(peek())) {
					List<String> args = arguments();
					// The receiver is either the previous call result or an indexed reference such
					// as row["x"]. A plain dotted name such as Math has no receiver, so the whole
					// name is mapped instead. So row["b"].toUpperCase() maps toUpperCase with [b]
					// as the first argument, while Math.abs(x) maps "Math.abs".
					String receiver = value != null ? value : (name.indexOf("[") >= 0 ? operand(name.toString()) : null);
					if (receiver != null) {
						args.add(0, receiver);
						value = call(member, args);
					} else {
						value = call(name + "." + member, args);
					}
				} else if (value == null && !"value".equals(member)) {
					// A member that is neither called nor "value" extends the name; ".value" is
					// dropped, so params["p"].value is read as params["p"].
					name.append('.').append(member);
				}
			} else if ("(".equals(peek()) && value == null) {
				value = call(name.toString(), arguments());
			} else {
				break;
			}
		}
		return value != null ? value : operand(name.toString());
	}

	private List<String> arguments() throws BirtExpressionParseException {
		expect("(");
		List<String> args = new ArrayList<String>();
		// Commas between arguments are optional. A missing ")" reaches the end of the tokens, and
		// next throws "Expression ends too early".
		while (!")".equals(peek())) {
			args.add(binary(0));
			if (",".equals(peek())) {
				pos++;
			}
		}
		expect(")");
		return args;
	}

	private String call(String jsName, List<String> args) throws BirtExpressionParseException {
		// kind null takes the first mapping of any kind; for operators only entries of kind
		// "operator" count.
		String brd = mapped(jsName, null);
		StringBuffer sb = new StringBuffer(brd).append('(');
		for (int i = 0; i < args.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(args.get(i));
		}
		return sb.append(')').toString();
	}

	private String mapped(String jsName, String kind) throws BirtExpressionParseException {
		Hashtable<String, String> entity = new JSBrdMapping(jsName, locale).getBrdEntity();
		for (Map.Entry<String, String> e : entity.entrySet()) {
			if (kind == null || kind.equals(e.getValue())) {
				return e.getKey();
			}
		}
		throw new BirtExpressionParseException("No data expression for " + jsName);
	}

	/**
	 * A constant or a reference; references must be row or params columns, or a known column.
	 */
	private String operand(String token) throws BirtExpressionParseException {
		boolean reference = token.startsWith("row[") || token.startsWith("params[") || token.startsWith("dataSetRow[");
		// true and false go on to the operand mapping; other bare identifiers must be known
		// columns, so with a map holding "amount" the token amount becomes [amount].
		if (Character.isJavaIdentifierStart(token.charAt(0)) && !reference && !"true".equals(token) && !"false".equals(token)) {
			if (columnTypes == null || !columnTypes.containsKey(token)) {
				throw new BirtExpressionParseException("Unknown name " + token);
			}
			return "[" + token + "]";
		}
		// substring(10) keeps the bracket after "dataSetRow", so dataSetRow["x"] becomes row["x"].
		String js = token.startsWith("dataSetRow[") ? "row" + token.substring(10) : token;
		String brd = new JSBrdMapping(js, locale).processJSOperand(js);
		// A double-quoted result becomes single-quoted, with \" unescaped and ' doubled, so "it's"
		// becomes 'it''s'.
		if (brd.length() >= 2 && brd.charAt(0) == '"' && brd.endsWith("\"")) {
			brd = "'" + brd.substring(1, brd.length() - 1).replace("\\\"", "\"").replace("'", "''") + "'";
		}
		return brd;
	}

	private static List<String> tokenize(String s) throws BirtExpressionParseException {
		List<String> result = new ArrayList<String>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '"' || c == '\'') {
				// A backslash skips the next character, so an escaped quote does not end the
				// string.
				for (i++; i < s.length() && s.charAt(i) != c; i++) {
					if (s.charAt(i) == '\\') {
						i++;
					}
				}
				// Running off the end means the closing quote is missing.
				if (i >= s.length()) {
					throw new BirtExpressionParseException("Unclosed string in " + s);
				}
				i++;
			} else if (Character.isDigit(c)) {
				// Numbers take only digits and dots, so 1.5e3 splits into 1.5 and the identifier
				// e3.
				while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
					i++;
				}
			} else if (Character.isJavaIdentifierStart(c)) {
				while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) {
					i++;
				}
			} else {
				String[] ops = { "===", "!==", "==", "!=", "<=", ">=", "&&", "||" };
				// Longer operators come first, so "===" is not read as "==" and "="; the loop
				// stops once i has moved off start.
				for (int k = 0; k < ops.length && i == start; k++) {
					if (s.startsWith(ops[k], i)) {
						i += ops[k].length();
					}
				}
				if (i == start) {
					// Any other character, such as a lone "=" or "&", is rejected.
					if ("()[].,<>+-*/%!".indexOf(c) < 0) {
						throw new BirtExpressionParseException("Unexpected '" + c + "' in " + s);
					}
					i++;
				}
			}
			result.add(s.substring(start, i));
		}
		return result;
	}

	private static boolean contains(String[] set, String t) {
		for (int i = 0; i < set.length; i++) {
			if (set[i].equals(t)) {
				return true;
			}
		}
		return false;
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private String next() throws BirtExpressionParseException {
		if (pos >= tokens.size()) {
			throw new BirtExpressionParseException("Expression ends too early");
		}
		return tokens.get(pos++);
	}

	private void expect(String t) throws BirtExpressionParseException {
		if (!t.equals(next())) {
			throw new BirtExpressionParseException("Expected '" + t + "'");
		}
	}
}
