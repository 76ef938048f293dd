/*
 * Names the seven tool kinds as plain constants with no fields.
 */
package com.lorroza.shaveme;

enum ToolType
{
	TOOL_RAZOR,
	TOOL_ELECTRIC,
	TOOL_STRAIGHT,
	TOOL_TWEEZER,
	TOOL_CREAM,
	TOOL_PAPER,
	TOOL_TONIC
}
