/*
 * Names the flag combinations that Token's rule constructor sets.
 */
package com.solrivan.interactivelauncher.ai.intent;

public enum ContextRule {
    identifyContext,
    takePrevious,
    replaceValue,
    takeIdetifyAndPrevious,
    takeIdenPreRep,
    takePreAndRep,
    identifyContextAndRep
}
