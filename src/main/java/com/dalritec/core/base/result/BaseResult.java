package com.dalritec.core.base.result;

/**
 * Base of every reply type the core layer parses. It declares no fields, so a subclass may name
 * its JSON fields freely (Gson rejects a name declared twice in one hierarchy).
 */
public class BaseResult {
}
