/*
 * Names seven kinds of kit item, from razor to tonic.
 */
package com.lorroza.shaveme;

enum KitItemType {
	KIT_RAZOR,
	KIT_ELECTRIC,
	KIT_TWEEZER,
	KIT_STRAIGHT,
	KIT_PAPER,
	KIT_CREAM,
	KIT_TONIC;
}
