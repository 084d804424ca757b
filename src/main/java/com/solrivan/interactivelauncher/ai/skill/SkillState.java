/*
 * Six named states, plain constants that carry no extra data.
 */
package com.solrivan.interactivelauncher.ai.skill;

public enum SkillState {

    on, off, running, playing, notPlaying, watching;
}
