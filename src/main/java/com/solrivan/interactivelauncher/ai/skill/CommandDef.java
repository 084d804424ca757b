/*
 * Plain command parameter definition. Every constructor stores name and puts its params argument
 * into kind, then sets at most one of payload, flags or hidden.
 */
package com.solrivan.interactivelauncher.ai.skill;

public class CommandDef {
    public String name;
    public String payload;
    public String label;
    public String[] synonyms;
    public short kind;
    public short flags;
    public boolean enabled;
    public boolean requiresNetwork;
    public boolean confirm;
    public String helpText;
    public boolean locked = false;
    public boolean hidden;

    public CommandDef(String name, short params) {
        this.name = name;
        this.kind = params;
    }

    public CommandDef(String name, short params, String payload) {
        this.name = name;
        this.kind = params;
        this.payload = payload;
    }

    public CommandDef(String name, short params, short flags) {
        this.name = name;
        this.kind = params;
        // Zero is skipped, which leaves flags at its default of zero anyway.
        if (flags != 0) {
            this.flags = flags;
        }
    }

    public CommandDef(String name, short params, boolean hidden) {
        this.name = name;
        this.kind = params;
        this.hidden = hidden;
    }
}
