/**
 * Makes types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.obvavik.db.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
