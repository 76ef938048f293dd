/*
 * Lists four skin tones as plain enum constants without extra data.
 */
package com.lorroza.shaveme;

enum SkinType
{
	SKIN_LIGHT,
	SKIN_DARK,
	SKIN_MID,
	SKIN_DARKER
};
