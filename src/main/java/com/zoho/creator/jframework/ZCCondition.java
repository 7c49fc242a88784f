package com.zoho.creator.jframework;

import java.util.HashMap;
import java.util.Map;

/**
 * A search condition on a column: a value and an operator code. The codes and their operator
 * strings are fixed; date-related operators compare with a range computed from today.
 */
public class ZCCondition {

	private static final Map<Integer, String> OPERATORS = new HashMap<Integer, String>();
	static {
		OPERATORS.put(18, "EQUALS");
		OPERATORS.put(19, "NOT_EQUAL");
		OPERATORS.put(20, "LESS_THAN");
		OPERATORS.put(21, "GREATER_THAN");
		OPERATORS.put(22, "LESS_THAN_OR_EQUAL");
		OPERATORS.put(23, "GREATER_THAN_OR_EQUAL");
		OPERATORS.put(24, "STARTS_WITH");
		OPERATORS.put(25, "ENDS_WITH");
		OPERATORS.put(26, "CONTAINS");
		OPERATORS.put(27, "NOT_CONTAINS");
		OPERATORS.put(28, "LIKE");
		OPERATORS.put(29, "SELECTED");
		OPERATORS.put(30, "NOT_SELECTED");
		OPERATORS.put(31, "YESTERDAY");
		OPERATORS.put(32, "TODAY");
		OPERATORS.put(33, "TOMORROW");
		OPERATORS.put(34, "LAST_7_DAYS");
		OPERATORS.put(35, "LAST_30_DAYS");
		OPERATORS.put(36, "LAST_60_DAYS");
		OPERATORS.put(37, "LAST_90_DAYS");
		OPERATORS.put(38, "LAST_120_DAYS");
		OPERATORS.put(39, "NEXT_7_DAYS");
		OPERATORS.put(40, "NEXT_30_DAYS");
		OPERATORS.put(41, "NEXT_60_DAYS");
		OPERATORS.put(42, "NEXT_90_DAYS");
		OPERATORS.put(43, "NEXT_120_DAYS");
		OPERATORS.put(44, "LAST_MONTH");
		OPERATORS.put(45, "THIS_MONTH");
		OPERATORS.put(46, "NEXT_MONTH");
		OPERATORS.put(47, "LAST_AND_THIS_MONTH");
		OPERATORS.put(48, "THIS_AND_NEXT_MONTH");
		OPERATORS.put(49, "IS_TRUE");
		OPERATORS.put(50, "IS_FALSE");
		OPERATORS.put(51, "LAST_YEAR");
		OPERATORS.put(52, "THIS_YEAR");
		OPERATORS.put(53, "NEXT_YEAR");
		OPERATORS.put(54, "LAST_TWO_YEARS");
		OPERATORS.put(55, "NEXT_TWO_YEARS");
		OPERATORS.put(56, "LAST_AND_THIS_YEAR");
		OPERATORS.put(57, "THIS_AND_NEXT_YEAR");
		OPERATORS.put(58, "BETWEEN");
		OPERATORS.put(59, "THIS_WEEK");
		OPERATORS.put(60, "LAST_WEEK");
		OPERATORS.put(61, "NEXT_WEEK");
		OPERATORS.put(62, "LAST_AND_THIS_WEEK");
		OPERATORS.put(63, "THIS_AND_NEXT_WEEK");
		OPERATORS.put(64, "LAST_N_DAYS");
		OPERATORS.put(65, "NEXT_N_DAYS");
		OPERATORS.put(66, "LAST_N_WEEKS");
		OPERATORS.put(67, "NEXT_N_WEEKS");
		OPERATORS.put(68, "LAST_N_MONTHS");
		OPERATORS.put(69, "NEXT_N_MONTHS");
		OPERATORS.put(70, "LAST_N_YEARS");
		OPERATORS.put(71, "NEXT_N_YEARS");
		OPERATORS.put(76, "PREVIOUS_N_YEARS");
	}

	private String value;
	private int operator;

	public ZCCondition(String value, int operator) {
		this.value = value;
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	int getOperator() {
		return operator;
	}

	public String getOperatorString() {
		return getOperatorString(operator);
	}

	/**
	 * The operator string of a code; an unknown code gives null.
	 */
	public static String getOperatorString(int operator) {
		return OPERATORS.get(operator);
	}

	/**
	 * True for the operators whose range is computed from today (yesterday, last N days, this
	 * week, next year ...): they compare with a start and an end value.
	 */
	public static boolean isDateRelatedCondition(String operatorString) {
		for (Map.Entry<Integer, String> entry : OPERATORS.entrySet()) {
			if (entry.getValue().equals(operatorString)) {
				int code = entry.getKey();
				return (code >= 31 && code <= 48) || (code >= 51 && code <= 57) || (code >= 59 && code <= 71) || code == 76;
			}
		}
		return false;
	}

	/**
	 * The operator a plain search on a column of this type uses: equality for numbers, dates and
	 * choices, "contains" for text.
	 */
	public static int getDefaultSearchOperator(FieldType type) {
		if (FieldType.isNumberField(type) || type == FieldType.DATE || type == FieldType.DATE_TIME) {
			return 18;
		}
		if (FieldType.isChoiceField(type)) {
			return 29;
		}
		if (type == FieldType.DECISION_CHECK_BOX) {
			return 49;
		}
		return 26;
	}
}
