/*
 * Declares a fragment type that adds no members to FragmentParent.
 */
package com.talranor.demo.redeem;

import com.talranor.demo.common.FragmentParent;

public class RedeemHistory extends FragmentParent {


}
