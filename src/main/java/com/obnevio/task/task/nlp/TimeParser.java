/*
 * One rule: reads the context and normalised text, returns a coded ParseResult.
 */
package com.obnevio.task.task.nlp;

interface TimeParser {
    ParseResult apply(ParseContext ctx, String text);
}
