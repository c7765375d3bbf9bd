package com.ypy.calculator;

/**
 * The calculator StartActivity opens below API 21: the same as {@link CalculatorL}.
 */
public class CalculatorGB extends CalculatorL {
}
