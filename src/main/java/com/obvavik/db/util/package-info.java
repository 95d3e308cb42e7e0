/**
 * Treats unannotated types in this package as non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.obvavik.db.util;

import org.eclipse.jdt.annotation.NonNullByDefault;
