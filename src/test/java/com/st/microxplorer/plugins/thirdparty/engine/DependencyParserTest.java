/*
 * Checks the dependency parser by parsing one expression, adding the selected ids as solutions and
 * reading whether the expression is resolved. All groups must hold. OR tokens between groups
 * accept any one of them. An engine built without a dependency update yields a non-compliant
 * offer.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The dependency expressions of the offers, "((AND required ids) (OR accepted ids) (NOT denied ids))", resolved by the
 * selected components.
 */
class DependencyParserTest {

  /**
   * Fails the test if the expression does not parse. Ids are added only after parsing, and the
   * result is read once all of them are in.
   */
  private static boolean resolved(String expression, String... selected) {
    DependencyParser parser = new DependencyParser(expression);
    assertTrue(parser.parse(), expression);
    for (String id : selected) {
      parser.addSolution(id);
    }
    return parser.isResolved();
  }

  @Test
  void requiredAcceptedAndDeniedComponentsResolveTheExpression() {
    assertFalse(resolved("((AND 1 2))", "1"));
    assertTrue(resolved("((AND 1 2))", "1", "2"));
    assertFalse(resolved("((OR 1 2))"));
    assertTrue(resolved("((OR 1 2))", "2"));
    assertTrue(resolved("((NOT 1))"));
    assertFalse(resolved("((NOT 1))", "1"));
    assertTrue(resolved("((NOT 1) (AND 2))", "2"));
    assertFalse(resolved("((NOT 1) (AND 2))", "1", "2"));
    // With only 3 selected, the OR group holds but the AND group does not, so the expression
    // fails; adding 1 resolves it.
    assertFalse(resolved("((AND 1) (OR 2 3))", "3"));
    assertTrue(resolved("((AND 1) (OR 2 3))", "1", "3"));
    assertTrue(resolved("(OR 1 2)", "2"));
  }

  @Test
  void orTokensBetweenGroupsAcceptEitherGroup() {
    assertFalse(resolved("OR ((AND 1)) OR ((AND 2))"));
    assertTrue(resolved("OR ((AND 1)) OR ((AND 2))", "2"));
    assertFalse(resolved("((OR 1 2) OR (OR 3))"));
    assertTrue(resolved("((OR 1 2) OR (OR 3))", "3"));
    assertTrue(resolved("((OR 1 2) OR (OR 3))", "1"));
  }

  @Test
  void anEngineWithoutDependencyUpdateOffersNothing() {
    assertFalse(new Engine(null, null, null, "", null).getOffer(1L).isCompliant());
  }
}
