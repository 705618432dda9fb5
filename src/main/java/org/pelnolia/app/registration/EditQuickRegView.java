/*
 * Empty view contract the quick-record edit fragment passes to its presenter.
 */
package org.pelnolia.app.registration;

interface EditQuickRegView {
}
