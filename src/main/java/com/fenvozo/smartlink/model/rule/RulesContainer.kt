package com.fenvozo.smartlink.model.rule

import java.io.Serializable
import java.util.ArrayList

open class RulesContainer : Serializable {
  var rules: MutableList<Rule> = ArrayList()
    get() {
      // the backing field can still be null when the object was built without running its initializer
      if (field == null) {
        field = ArrayList()
      }
      return field
    }

  val status: RuleStatus
    get() {
      // With no rules the status stays GREY; each rule whose status is more severe replaces the
      // current result, so the most severe status wins.
      var result = RuleStatus.GREY
      for (rule in rules) {
        val status = rule.status
        if (status.isMoreSevereThan(result))
          result = status
      }
      return result
    }

  fun hasEnabledRules(): Boolean {
    for (rule in rules) {
      if (rule.isEnabled) {
        return true
      }
    }
    return false
  }

  /**
   * @return Number of rules that are both enabled and active.
   */
  fun countEnabledRules(): Int {
    var count = 0
    for (rule in rules) {
      // Only rules that are both enabled and active count, while hasEnabledRules accepts an
      // enabled rule whether or not it is active.
      if (rule.isEnabled && rule.isActive) {
        count++
        if (count < 0) {
          throw ArithmeticException("Count overflow has happened.")
        }
      }
    }
    return count
  }
}
