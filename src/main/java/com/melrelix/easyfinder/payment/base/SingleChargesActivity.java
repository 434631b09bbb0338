package com.melrelix.easyfinder.payment.base;

/**
 * The prompt of a single charge (payment types other than 11 and 12), shown as PromptActivity
 * shows it: confirm pays, cancel ends.
 */
public class SingleChargesActivity extends PromptActivity {
}
