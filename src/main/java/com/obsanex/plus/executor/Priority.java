/*
 * Ranks in ascending order; executor ordering relies on declaration order.
 */
package com.obsanex.plus.executor;

enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
