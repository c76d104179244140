/**
 * Marks the parameters and return values in the quote package as non-null by default for static
 * analysis.
 */
@ParametersAreNonnullByDefault
@ReturnValuesAreNonnullByDefault
package io.dalbero.mophling.hdf5morph.quote;

import edu.umd.cs.findbugs.annotations.ReturnValuesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
