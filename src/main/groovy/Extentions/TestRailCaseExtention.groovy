/*
 * Spock extension for TestRailCase that, after each feature iteration runs, reads the TestRailCase
 * annotation from the iteration and records its case name and id in a References keyed by the
 * iteration name. Every record goes into one map owned by the extension. After each iteration that
 * map is stored in the static TestRailListener.methodReferences under the spec class name. For
 * data-driven features, a counter picks one ids entry per iteration and wraps at the estimated
 * iteration count. The counter and the last picked id carry over between iterations.
 */
package Extentions

import Listeners.TestRailListener

import References.References

import annotation.TestRailCase

import org.spockframework.runtime.extension.AbstractAnnotationDrivenExtension
import org.spockframework.runtime.extension.IMethodInterceptor
import org.spockframework.runtime.extension.IMethodInvocation
import org.spockframework.runtime.model.FeatureInfo
import org.spockframework.runtime.model.MethodInfo
import org.spockframework.runtime.model.SpecInfo

class TestRailCaseExtention extends AbstractAnnotationDrivenExtension<TestRailCase>{

    Map<String, References> map = new HashMap<String, References>()
    /**
     * One-based position into the annotation's ids array. It is shared by every feature of the
     * spec.
     */
    int iterationCounter = 1
    /**
     * Keeps its value between iterations, so a failed lookup reuses the previous iteration's id.
     */
    def prevId

    @Override
    void visitSpec(final SpecInfo spec) {

        //добавляем слушателя
        spec.addListener(new TestRailListener())

        //добавляем интерцептор в каждую фичу(фича=тест) в спецификации
        spec.allFeatures*.addIterationInterceptor(new IMethodInterceptor() {
            @Override
            void intercept(IMethodInvocation invocation) throws Throwable {

                //выполняем тест
                invocation.proceed()
                Class testClass = spec.getDescription().getTestClass() //текущий testClass
                TestRailCase methodTestRailTestAnnotation = invocation.getIteration().getDescription().getAnnotation(TestRailCase) //считываем данные из @TestRailCase у данного метода
                String methodName = invocation.getIteration().getName() //имя текущей итерации теста

                //складываем в мапу тестов
                if (methodTestRailTestAnnotation != null)
                {
                    References ref = new References()

                    //назначаем id тест-кейсу, если тест data driven то проходимся по каждой итерации
                    if (invocation.iteration.estimatedNumIterations > 1)
                    {
                        //присваиваем id в зависимости от счётчика текущей итерации
                        try {
                            // If ids has fewer entries than iterations, the index exception is
                            // swallowed and the old prevId stays.
                            prevId = methodTestRailTestAnnotation.ids()[iterationCounter-1].id()
                        }
                        catch (Exception e){}

                        //пихаем все значения
                        ref.getTestCasesNames().add(methodTestRailTestAnnotation.testCaseName() + ": " + methodName)
                        // The id values of the chosen entry are joined with colons into one
                        // string.
                        ref.getTestCaseIds().add(prevId.join(':').toString())

                        //счётчик итераций, если счётчик дошёл до числа итераций, то сбрасываем счётчик в 1
                        (iterationCounter == (invocation.iteration.estimatedNumIterations)) ? (iterationCounter = 1) : (iterationCounter++)
                    }
                    else
                    {
                        ref.getTestCasesNames().add(methodTestRailTestAnnotation.testCaseName())
                        // A single-iteration feature takes only the first element of the first ids
                        // entry.
                        ref.getTestCaseIds().add(methodTestRailTestAnnotation.ids().first().id()[0])
                    }
                    // An iteration with the same name replaces the earlier entry.
                    map.put(methodName, ref)

                }
                //сохраняем мапу тестов текущего класса в слушателе
                TestRailListener.methodReferences.put(testClass.getName(), map)
            }
        })
    }

    @Override
    void visitFixtureAnnotation(TestRailCase annotation, MethodInfo fixtureMethod) {
    }

    @Override
    void visitFeatureAnnotation(TestRailCase annotation, FeatureInfo feature) {
        //вызывается это событие когда ПРОПИСАН аннотейшн
    }
}
