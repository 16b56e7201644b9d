/*
 * Stand-in for the mapped diagnostic context type of the Tentackle framework
 * (org.tentackle.util.MappedDiagnosticContext), which is not served by any registry.
 * TentackleLogger only names it as a return type, so it has no members.
 */
package org.tentackle.util;

public interface MappedDiagnosticContext {
}
